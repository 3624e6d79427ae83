/*
 * Turns factory data fetched through MedicineMallRO into the view objects the medicine screens
 * display, sending the user token from the inherited userDao with every remote call. The detail
 * methods copy fields one by one. They turn integer flags into booleans by comparing them with 1,
 * and they build image, product or contact lists only when the remote list is non-empty. Factory
 * names have every "^" removed before they are returned. getFactoryList puts a local cache kept by
 * searchHistoryDao in front of the remote search: it serves cached rows at once and can refresh
 * them on a separate thread, or, on an empty cache, searches synchronously and stores the result.
 */
package com.gallelio.slidingmenu.service;

import android.content.Context;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.entity.OrderItem;
import com.gallelio.slidingmenu.remote.MedicineMallRO;
import com.gallelio.slidingmenu.remote.model.CompanyDetail;
import com.gallelio.slidingmenu.remote.model.CompanyInfo;
import com.gallelio.slidingmenu.remote.model.ContactInfo;
import com.gallelio.slidingmenu.remote.model.Product;
import com.gallelio.slidingmenu.remote.model.Resource;
import com.gallelio.slidingmenu.remote.model.ShopInfo;
import com.gallelio.slidingmenu.ui.vo.ContactOnlyNomalVO;
import com.gallelio.slidingmenu.ui.vo.MedicineFactoryVO;
import com.gallelio.slidingmenu.ui.vo.MedicineNomalFactoryDetailVO;
import com.gallelio.slidingmenu.ui.vo.MedicineVIPFactoryDetailVO;
import com.gallelio.slidingmenu.ui.vo.ProductVO;
import com.gallelio.slidingmenu.ui.vo.SlideImageVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The context, userDao and searchHistoryDao fields used below are inherited from MallService.
 */
public class MedicineService extends MallService {
    /**
     * Remote client created once per service with the same context; every public method here
     * reaches the server through it.
     */
    private MedicineMallRO medicineRemote;

    public MedicineService(Context context) {
        super(context);
        medicineRemote = new MedicineMallRO(context);
    }

    /**
     * Builds the VIP factory page from the ShopInfo that getUpdateTime returns for the id, and
     * lets any JSONException propagate. When the server sends no resources or no products, the
     * slide image list or the product list is not set at all, so callers get whatever default the
     * VO holds.
     */
    public MedicineVIPFactoryDetailVO getVipFactoryDetail(int factoryId) throws JSONException {
        ShopInfo shopInfo = medicineRemote.getUpdateTime(factoryId, userDao.getToken());
        MedicineVIPFactoryDetailVO factoryDetail = new MedicineVIPFactoryDetailVO();
        factoryDetail.setId(shopInfo.getId());
        factoryDetail.setShareUrl(shopInfo.getShareUrl());
        factoryDetail.setParentId(shopInfo.getParentId());
        factoryDetail.setAdLogoPath(shopInfo.getAdImg());
        factoryDetail.setFactoryName(shopInfo.getName());
        factoryDetail.setSummary(shopInfo.getSummary());
        factoryDetail.setProductCount(shopInfo.getProductListCount());
        // Server flags are integers and only the value 1 counts as true, so 0, 2 or any other
        // value becomes false.
        factoryDetail.setVIP(shopInfo.getVip() == 1);
        factoryDetail.setVerification(shopInfo.getVerification() == 1);
        factoryDetail.setWeiWebSite(shopInfo.getWeiUrl());
        factoryDetail.setLogoPath(shopInfo.getLogo());
        factoryDetail.setHasChild(shopInfo.getEFlag() == 1);
        factoryDetail.setHasMoreContact(shopInfo.getContactFlag() == 1);
        // isListEmpty guards the loop, so a null or empty resource list is skipped instead of
        // producing an empty list.
        if (!CommonUtils.isListEmpty(shopInfo.getResourceList())) {
            List<SlideImageVO> slideImageVOList = new ArrayList<SlideImageVO>();
            for (Resource res : shopInfo.getResourceList()) {
                SlideImageVO slideImageVO = new SlideImageVO(res.getName(), res.getUrl(), res.getDescrip(),
                    res.getAdUrl());
                slideImageVOList.add(slideImageVO);
            }
            factoryDetail.setSlideImageList(slideImageVOList);
        }
        if (!CommonUtils.isListEmpty(shopInfo.getProductList())) {
            List<ProductVO> productList = new ArrayList<ProductVO>();
            for (Product product : shopInfo.getProductList()) {
                // The last constructor argument is always null for products built here.
                ProductVO productVO = new ProductVO(product.getProductId(),
                    product.getProductName(),
                    product.getImgBigUrl(),
                    product.getImgMidUrl(),
                    product.getImgSmallUrl(),
                    null);
                productList.add(productVO);
            }
            factoryDetail.setProductList(productList);
        }
        // Stripping runs on the name already copied into the VO, so "A^B^C" becomes "ABC"; null or
        // empty names are left as they are.
        if (!CommonUtils.isNullOrEmpty(factoryDetail.getFactoryName())) {
            String factoryName = factoryDetail.getFactoryName().replace("^", "");
            factoryDetail.setFactoryName(factoryName);
        }
        return factoryDetail;
    }

    /**
     * Runs one remote factory search with the given filters and paging and maps each CompanyInfo
     * to a list row. It returns null, not an empty list, when the server returns nothing, so
     * callers must null-check.
     */
    public List<MedicineFactoryVO> searchFactories(String companyName, int brandId, int region, int order, int currentPage, int pageSize) throws JSONException {
        List<MedicineFactoryVO> factories = null;
        List<CompanyInfo> companyInfos = medicineRemote.queryFactoryList(brandId, region, order, companyName, currentPage, pageSize, userDao.getToken());
        if (!CommonUtils.isListEmpty(companyInfos)) {
            factories = new ArrayList<MedicineFactoryVO>();
            for (CompanyInfo companyInfo : companyInfos) {
                MedicineFactoryVO factoryVO = new MedicineFactoryVO();
                factoryVO.setFactoryId(companyInfo.getId());
                factoryVO.setLogoPath(companyInfo.getLogo());
                factoryVO.setName(companyInfo.getName());
                // The name is read back from the VO just filled, so the "^" removal works on the
                // copied value and skips null or empty names.
                if (!CommonUtils.isNullOrEmpty(factoryVO.getName())) {
                    String factoryName = factoryVO.getName().replace("^", "");
                    factoryVO.setName(factoryName);
                }
                factoryVO.setSubTitle(companyInfo.getProductIntroduce());
                factoryVO.setVip(companyInfo.getVip() == 1);
                factoryVO.setApprove(companyInfo.getVerification() == 1);
                // The browse count fills the praise number shown for each factory.
                factoryVO.setPraiseNum(companyInfo.getBrowseNumber());
                factories.add(factoryVO);
            }
        }
        return factories;
    }

    /**
     * Returns the medicine factory list, cache first. With cached rows it converts them and
     * returns at once. fetchOnline only decides whether a background refresh also starts, and that
     * refresh changes what the next call sees, not this result. With no cached rows it searches
     * synchronously, stores the rows and returns the search result, which may be null.
     */
    public List<MedicineFactoryVO> getFactoryList(boolean fetchOnline) throws JSONException {
        List<MedicineFactoryVO> factoryVOList = null;
        // The MEDICINE search-condition type keys the cache, so this read and both write paths
        // below share one set of rows.
        List<OrderItem> factoryList = searchHistoryDao.getMallCache(BonConstants.SearchConditionType.MEDICINE);
        if (!CommonUtils.isListEmpty(factoryList)) {
            // The background refresh runs only when the network is connected and the caller
            // asks for it.
            if (CommonUtils.isNetworkConnected(context) && fetchOnline) {
                // Refresh the cached list in the background
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Uses the same filter and paging arguments as the synchronous
                            // first-load search below, so a refresh fetches the same query. It
                            // runs on its own thread; failures are only printed, and a failure
                            // before replaceMallCache leaves the cache as it was.
                            List<CompanyInfo> companyInfos = medicineRemote.queryFactoryList(0, 0, 0, null, 20, 1, userDao.getToken());
                            if (!CommonUtils.isListEmpty(companyInfos)) {
                                List<OrderItem> factoryList = new ArrayList<OrderItem>();
                                for (CompanyInfo companyInfo : companyInfos) {
                                    // Uses the same argument order as the synchronous path, but
                                    // the VIP and verification values are passed through as raw
                                    // integers, where that path writes 1 or 0. Both read back as
                                    // true only when equal to 1.
                                    factoryList.add(new OrderItem(companyInfo.getId(),
                                        companyInfo.getName(),
                                        companyInfo.getProductIntroduce(),
                                        companyInfo.getVip(),
                                        0,
                                        companyInfo.getVerification(),
                                        companyInfo.getLogo(),
                                        companyInfo.getBrowseNumber(),
                                        BonConstants.SearchConditionType.MEDICINE.getType()
                                    ));
                                }
                                // Only a non-empty result replaces the cache, so an empty server
                                // answer never wipes the cached rows.
                                searchHistoryDao.replaceMallCache(factoryList, BonConstants.SearchConditionType.MEDICINE);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }.start();
            }
            factoryVOList = new ArrayList<MedicineFactoryVO>();
            for (OrderItem factoryOrder : factoryList) {
                // Cached names are stripped again here, and a null name is passed on as null
                // instead of failing.
                MedicineFactoryVO factoryVO = new MedicineFactoryVO(factoryOrder.getId(),
                    factoryOrder.getName() == null ? null : factoryOrder.getName().replace("^", ""),
                    factoryOrder.getDescription(),
                    factoryOrder.getQuantity() == 1,
                    factoryOrder.getDiscount() == 1,
                    factoryOrder.getImageUrl(),
                    factoryOrder.getStatus());
                factoryVOList.add(factoryVO);
            }
        } else {
            // On a cache miss the result is already stripped of "^" and is returned even when it
            // is null.
            factoryVOList = searchFactories(null, 0, 0, 0, 20, 1);
            if (!CommonUtils.isListEmpty(factoryVOList)) {
                List<OrderItem> entityList = new ArrayList<OrderItem>();
                for (MedicineFactoryVO factoryVO : factoryVOList) {
                    entityList.add(new OrderItem(factoryVO.getFactoryId(),
                        factoryVO.getName(),
                        factoryVO.getSubTitle(),
                        factoryVO.isVip() ? 1 : 0,
                        0,
                        factoryVO.isApprove() ? 1 : 0,
                        factoryVO.getLogoPath(),
                        factoryVO.getPraiseNum(),
                        BonConstants.SearchConditionType.MEDICINE.getType()
                    ));
                }
                // Writes the rows under the MEDICINE type so that the next call takes the cached
                // branch.
                searchHistoryDao.replaceMallCache(entityList, BonConstants.SearchConditionType.MEDICINE);
            }
        }
        return factoryVOList;
    }

    /**
     * Builds the page for a non-VIP factory from CompanyDetail. It maps the same common fields as
     * getVipFactoryDetail plus ad link, product introduction, address and coordinates, and it
     * fills a contact list instead of products.
     */
    public MedicineNomalFactoryDetailVO getNormalFactoryDetail(int factoryId) throws JSONException {
        CompanyDetail companyDetail = medicineRemote.getNormalFactoryDetail(factoryId, userDao.getToken());
        MedicineNomalFactoryDetailVO factoryDetail = new MedicineNomalFactoryDetailVO();
        factoryDetail.setId(companyDetail.getId());
        factoryDetail.setParentId(companyDetail.getParentId());
        factoryDetail.setAdLogoPath(companyDetail.getAdImg());
        factoryDetail.setFactoryName(companyDetail.getName());
        factoryDetail.setSummary(companyDetail.getSummary());
        factoryDetail.setVIP(companyDetail.getVip() == 1);
        factoryDetail.setVerification(companyDetail.getVerification() == 1);
        factoryDetail.setWeiWebSite(companyDetail.getWeiUrl());
        factoryDetail.setLogoPath(companyDetail.getLogo());
        factoryDetail.setHasChild(companyDetail.getEFlag() == 1);
        factoryDetail.setHasMoreContact(companyDetail.getContactFlag() == 1);
        factoryDetail.setAdUrl(companyDetail.getAdUrl());
        factoryDetail.setProductIntro(companyDetail.getProductIntroduce());
        factoryDetail.setShareUrl(companyDetail.getShareUrl());
        factoryDetail.setAddress(companyDetail.getAddress());
        factoryDetail.setLongitude(companyDetail.getLongitude());
        factoryDetail.setLatitude(companyDetail.getLatitude());
        if (!CommonUtils.isListEmpty(companyDetail.getResourceList())) {
            List<SlideImageVO> slideImageVOList = new ArrayList<SlideImageVO>();
            for (Resource res : companyDetail.getResourceList()) {
                SlideImageVO slideImageVO = new SlideImageVO(res.getName(), res.getUrl(), res.getDescrip(),
                    res.getAdUrl());
                slideImageVOList.add(slideImageVO);
            }
            factoryDetail.setSlideImageList(slideImageVOList);
        }
        // Each contact copies id, name, mobile1, tel1, email, address and qq; a null or empty
        // contact list leaves the VO's list unset.
        if (!CommonUtils.isListEmpty(companyDetail.getContactList())) {
            List<ContactOnlyNomalVO> contactOnlyNomalList = new ArrayList<ContactOnlyNomalVO>();
            for (ContactInfo contactInfo : companyDetail.getContactList()) {
               ContactOnlyNomalVO contactOnlyNomalVO = new ContactOnlyNomalVO(
                       contactInfo.getId(),contactInfo.getName(),contactInfo.getMobile1(),
                       contactInfo.getTel1(),contactInfo.getEmail(), contactInfo.getAddress(),
                       contactInfo.getQq());
                contactOnlyNomalList.add(contactOnlyNomalVO);
            }
            factoryDetail.setContactList(contactOnlyNomalList);
        }
        if (!CommonUtils.isNullOrEmpty(factoryDetail.getFactoryName())) {
            String factoryName = factoryDetail.getFactoryName().replace("^", "");
            factoryDetail.setFactoryName(factoryName);
        }
        return factoryDetail;
    }

    /**
     * Lists the child factories of the given factory. Rows carry only id, name, logo and a
     * subtitle, and the method returns null when there are none.
     */
    public List<MedicineFactoryVO> getRecommendFactories(int factoryId) throws JSONException {
        List<MedicineFactoryVO> factories = null;
        List<CompanyInfo> companyInfos = medicineRemote.getChildFactories(factoryId, userDao.getToken());
        if (!CommonUtils.isListEmpty(companyInfos)) {
            factories = new ArrayList<MedicineFactoryVO>();
            for (CompanyInfo companyInfo : companyInfos) {
                MedicineFactoryVO factoryVO = new MedicineFactoryVO();
                factoryVO.setFactoryId(companyInfo.getId());
                factoryVO.setName(companyInfo.getName());
                if (!CommonUtils.isNullOrEmpty(factoryVO.getName())) {
                    String factoryName = factoryVO.getName().replace("^", "");
                    factoryVO.setName(factoryName);
                }
                // Here the subtitle is the company address, not the product introduction that
                // searchFactories uses.
                factoryVO.setSubTitle(companyInfo.getAddress());
                factoryVO.setLogoPath(companyInfo.getLogo());
                factories.add(factoryVO);
            }
        }
        return factories;
    }
}
