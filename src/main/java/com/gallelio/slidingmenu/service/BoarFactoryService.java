/*
 * Turns remote boar-farm data into view objects for the UI: VIP and ordinary farm details, search
 * results, a cached farm list and farms for an area. Each method calls BoarMallRO with the token
 * from the inherited userDao and copies model fields into a VO. It turns 1/0 flags into booleans
 * with ==1 and strips every "^" from farm names. The farm list is cache-first: it is read from
 * searchHistoryDao under the BOAR type. The cache is rewritten from the network, in a background
 * thread or, when the cache is empty, on the calling thread.
 */
package com.gallelio.slidingmenu.service;

import android.content.Context;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.entity.OrderItem;
import com.gallelio.slidingmenu.remote.BoarMallRO;
import com.gallelio.slidingmenu.remote.model.CompanyBrief;
import com.gallelio.slidingmenu.remote.model.CompanyDetail2;
import com.gallelio.slidingmenu.remote.model.ContactInfo;
import com.gallelio.slidingmenu.remote.model.Product;
import com.gallelio.slidingmenu.remote.model.Resource;
import com.gallelio.slidingmenu.remote.model.ShopDetail;
import com.gallelio.slidingmenu.ui.vo.BoarFactoryVO;
import com.gallelio.slidingmenu.ui.vo.BoarNomalFactoryDetailVO;
import com.gallelio.slidingmenu.ui.vo.BoarVIPFactoryDetailVO;
import com.gallelio.slidingmenu.ui.vo.ContactOnlyNomalVO;
import com.gallelio.slidingmenu.ui.vo.ProductVO;
import com.gallelio.slidingmenu.ui.vo.SlideImageVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 猪场服务类
 */
public class BoarFactoryService extends MallService {
	/**
	 * Remote client created once in the constructor and shared by every load method.
	 */
	private BoarMallRO mallRemote;

	public BoarFactoryService(Context context) {
		super(context);
		mallRemote = new BoarMallRO(context);
	}

	/**
	 * Builds the VIP detail from the CompanyDetail2 returned by getUpdateTime. Each flag is true
	 * only when its model field is exactly 1, so 0 or 2 both give false. Slide images and products
	 * are set only when CommonUtils.isListEmpty says their list has items; otherwise the VO keeps
	 * its own default.
	 */
	public BoarVIPFactoryDetailVO loadVipFactoryDetail(int id)
			throws JSONException {
		CompanyDetail2 model = mallRemote.getUpdateTime(id, userDao.getToken());
		BoarVIPFactoryDetailVO detailVO = new BoarVIPFactoryDetailVO();
		detailVO.setId(model.getId());
		detailVO.setShareUrl(model.getShareUrl());
		detailVO.setParentId(model.getParentId());
		detailVO.setAdLogoPath(model.getAdImg());
		detailVO.setFactoryName(model.getName());
		detailVO.setSummary(model.getSummary());
		detailVO.setProductCount(model.getProductListCount());
		detailVO.setVIP(model.getVip()==1);
		detailVO.setCSGIP(model.getCsgip()==1);
		detailVO.setVerification(model.getVerification()==1);
		detailVO.setWeiWebSite(model.getWeiUrl());
		detailVO.setLogoPath(model.getLogo());
		detailVO.setHasChild(model.getEFlag()==1);
		detailVO.setHasMoreContact(model.getContactFlag()==1);
		if(!CommonUtils.isListEmpty(model.getResourceList())){
			List<SlideImageVO> sliderImages = new ArrayList<SlideImageVO>();
			for(Resource image: model.getResourceList()){
				sliderImages.add(new SlideImageVO(image.getName(),image.getUrl(),image.getDescrip(),image.getAdUrl()));
			}
			detailVO.setSlideImageList(sliderImages);
		}
		if(!CommonUtils.isListEmpty(model.getProductList())){
			List<ProductVO> products = new ArrayList<ProductVO>();
			for(Product p: model.getProductList()){
				// The sixth ProductVO argument is always null on this path.
				products.add(new ProductVO(p.getProductId(), p.getProductName(), p.getImgBigUrl(), p.getImgMidUrl(), p.getImgSmallUrl(), null));
			}
			detailVO.setProductList(products);
		}
		// The name is cleaned after copying and only when it is not null or empty, so replace
		// never runs on null; for example "Green^Farm" becomes "GreenFarm".
		if(!CommonUtils.isNullOrEmpty(detailVO.getFactoryName())){
			detailVO.setFactoryName(detailVO.getFactoryName().replace("^", ""));
		}
		return detailVO;
	}

	/**
	 * 搜索猪场啦
	 * @param keyword
	 * @param categoryId
	 * @param batchId
	 * @param sortFlag
	 * @param start
	 * @param size
	 * @throws JSONException
	 */
	public List<BoarFactoryVO> searchFactories(String keyword,int categoryId,int batchId,int sortFlag,int start,int size)throws JSONException{
		// The remote call takes the keyword fourth, after the three int filters, while start and
		// size pass straight through.
		List<CompanyBrief> models = mallRemote.getBoarList(categoryId, batchId, sortFlag, keyword, start, size, userDao.getToken());
		// An empty result returns null rather than an empty list, so callers such as
		// loadBoarFactories must check for null.
		if(!CommonUtils.isListEmpty(models)){
			List<BoarFactoryVO> vos = new ArrayList<BoarFactoryVO>();
			for(CompanyBrief model : models){
				BoarFactoryVO vo = new BoarFactoryVO();
				vo.setFactoryId(model.getId());
				vo.setLogoPath(model.getLogo());
				vo.setName(model.getName());
				if(!CommonUtils.isNullOrEmpty(vo.getName())){
					vo.setName(vo.getName().replace("^", ""));
				}
				vo.setSubTitle(model.getProductIntroduce());
				vo.setVip(model.getVip()==1);
				vo.setCsGip(model.getCsgip()==1);
				vo.setApprove(model.getVerification()==1);
				vo.setPraiseNum(model.getBrowseNumber());
				vos.add(vo);
			}
			return vos;
		}
		return null;
	}
	
	/**
	 * 加载猪场列表
	 * @param aync
	 * @throws JSONException
	 */
	public List<BoarFactoryVO> loadBoarFactories(boolean aync) throws JSONException{
		// Cached farms are OrderItem rows tagged with the BOAR type. Quantity, price and discount
		// hold the VIP, CSGIP and verification flags as 1/0, and status holds the browse count.
		List<OrderItem> localFactories = searchHistoryDao.getMallCache(BonConstants.SearchConditionType.BOAR);
		if(!CommonUtils.isListEmpty(localFactories)){
			// On a cache hit the cached list is returned at once. When online and aync is true, a
			// thread refreshes the cache in the background, so the new data appears only on a
			// later call.
			if(CommonUtils.isNetworkConnected(context) && aync){
				new Thread(){
					@Override
					public void run() {
						try {
							// Same query as the cold-cache path below: no filters, a null keyword,
							// start 20 and size 1. Both paths therefore fill the cache from the
							// same request.
							List<CompanyBrief> models = mallRemote.getBoarList(0, 0, 0, null, 20, 1, userDao.getToken());
							// The cache is replaced only on a non-empty reply, so an empty fetch
							// keeps the old rows. An exception is printed and dropped without
							// reaching the caller.
							if(!CommonUtils.isListEmpty(models)){
								List<OrderItem> cacheList = new ArrayList<OrderItem>();
								for(CompanyBrief model : models){
									cacheList.add(new OrderItem(model.getId(),model.getName(),model.getProductIntroduce(),model.getVip(),model.getCsgip(),model.getVerification(),model.getLogo(),model.getBrowseNumber(),BonConstants.SearchConditionType.BOAR.getType()));
								}
								searchHistoryDao.replaceMallCache(cacheList,BonConstants.SearchConditionType.BOAR);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
			List<BoarFactoryVO> vos = new ArrayList<BoarFactoryVO>();
			// The background refresh stores names unstripped, so "^" is removed here on the way
			// out; a null name stays null.
			for(OrderItem item : localFactories){
				// Flags were cached as 1/0 ints, and ==1 turns them back into booleans.
				vos.add(new BoarFactoryVO(item.getId(), item.getName() == null ? null : item.getName().replace("^", ""), item.getDescription(), item.getQuantity()==1, item.getPrice()==1, item.getDiscount()==1, item.getImageUrl(),item.getStatus()));
			}
			return vos;
		}else{
			// Cold cache: the fetch runs on the calling thread, and a null result from
			// searchFactories is returned as is, with the cache left untouched.
			List<BoarFactoryVO> vos = searchFactories(null, 0, 0, 0, 20, 1);
			if(!CommonUtils.isListEmpty(vos)){
				List<OrderItem> cacheList = new ArrayList<OrderItem>();
				for(BoarFactoryVO item: vos){
					// Flags go back to 1/0 so the read path's ==1 rebuilds them: isVip() true is
					// stored as 1, and getQuantity()==1 gives true again.
					cacheList.add(new OrderItem(item.getFactoryId(),item.getName() == null ? null : item.getName().replace("^", ""),item.getSubTitle(),item.isVip()?1:0, item.isCsGip()?1:0,item.isApprove()?1:0,item.getLogoPath(),item.getPraiseNum(),BonConstants.SearchConditionType.BOAR.getType()));
				}
				searchHistoryDao.replaceMallCache(cacheList,BonConstants.SearchConditionType.BOAR);
			}
			return vos;
		}
	}
	
	/**
	 * 加载普通猪场详情
	 * @param id
	 * @throws JSONException
	 */
	public BoarNomalFactoryDetailVO loadNomalFactoryDetail(int id) throws JSONException{
		// The ordinary detail comes from a ShopDetail. Unlike the VIP detail it carries contacts,
		// address, coordinates, ad URL and share image, but no product list or count.
		ShopDetail detail = mallRemote.getNormalBoarDetail(id, userDao.getToken());
		BoarNomalFactoryDetailVO detailVO = new BoarNomalFactoryDetailVO();
		
		detailVO.setId(detail.getId());
		detailVO.setParentId(detail.getParentId());
		detailVO.setAdLogoPath(detail.getAdImg());
		detailVO.setFactoryName(detail.getName());
		detailVO.setSummary(detail.getSummary());
		detailVO.setVIP(detail.getVip()==1);
		detailVO.setCSGIP(detail.getCsgip()==1);
		detailVO.setVerification(detail.getVerification()==1);
		detailVO.setWeiWebSite(detail.getWeiUrl());
		detailVO.setShareImgUrl(detail.getShareImgUrl());
		detailVO.setHasChild(detail.getEFlag()==1);
		detailVO.setHasMoreContact(detail.getContactFlag()==1);
		detailVO.setAdUrl(detail.getAdUrl());
		detailVO.setProductIntro(detail.getProductIntroduce());
		detailVO.setShareUrl(detail.getShareUrl());
		detailVO.setAddress(detail.getAddress());
		detailVO.setLongitude(detail.getLongitude());
		detailVO.setLatitude(detail.getLatitude());
		
		if(!CommonUtils.isListEmpty(detail.getResources())){
			List<SlideImageVO> images = new ArrayList<SlideImageVO>();
			for(Resource rsc : detail.getResources()){
				images.add(new SlideImageVO(rsc.getName(), rsc.getUrl(),rsc.getDescrip(),rsc.getAdUrl()));
			}
			detailVO.setSlideImageList(images);
		}
		
		// Contacts are set only when present; each keeps the first mobile and first telephone
		// number from ContactInfo.
		if(!CommonUtils.isListEmpty(detail.getContacts())){
			List<ContactOnlyNomalVO> contacts = new ArrayList<ContactOnlyNomalVO>();
			for(ContactInfo ci: detail.getContacts()){
				contacts.add(new ContactOnlyNomalVO(ci.getId(), ci.getName(), ci.getMobile1(), ci.getTel1(), ci.getEmail(), ci.getAddress(),ci.getQq()));
			}
			detailVO.setContactList(contacts);
		}
		if(!CommonUtils.isNullOrEmpty(detailVO.getFactoryName())){
			detailVO.setFactoryName(detailVO.getFactoryName().replace("^", ""));
		}
		return detailVO;
	}
	
	/**
	 * 加载相关地区猪场
	 * @param area
	 * @throws JSONException
	 */
	public List<BoarFactoryVO> loadRecommendFactories(int area)throws JSONException{
		// vos stays null when getChildBoars returns nothing for the area.
		List<CompanyBrief> models = mallRemote.getChildBoars(area, userDao.getToken());
		List<BoarFactoryVO> vos = null;
		if(!CommonUtils.isListEmpty(models)){
			vos = new ArrayList<BoarFactoryVO>();
			for(CompanyBrief model: models){
				BoarFactoryVO vo = new BoarFactoryVO();
				vo.setFactoryId(model.getId());
				vo.setName(model.getName());
				if(!CommonUtils.isNullOrEmpty(vo.getName())){
					vo.setName(vo.getName().replace("^", ""));
				}
				// Here the subtitle is the address, not the product introduction, and no VIP,
				// CSGIP, verification or praise values are set.
				vo.setSubTitle(model.getAddress());
				vo.setLogoPath(model.getLogo());
				vos.add(vo);
			}
		}
		return vos;
	}
}
