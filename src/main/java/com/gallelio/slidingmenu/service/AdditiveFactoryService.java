/*
 * Turns remote additive-factory data from AdditiveMallRO into UI value objects: VIP and normal
 * factory details, search results, child factories and a default list. Every remote call passes
 * the token from userDao, a field inherited from MallService, which also supplies the
 * searchHistoryDao used for caching. Int flags become booleans by comparing with 1, and factory
 * names lose every '^' before they reach the UI. loadFactories serves the default list from the
 * ADDITIVE mall cache when it has rows, refreshing that cache on a background thread, and
 * otherwise queries the first page of 20 and writes it to the cache.
 */
package com.gallelio.slidingmenu.service;

import android.content.Context;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.entity.OrderItem;
import com.gallelio.slidingmenu.remote.AdditiveMallRO;
import com.gallelio.slidingmenu.remote.model.CompanyInfo2;
import com.gallelio.slidingmenu.remote.model.CompanyProfile;
import com.gallelio.slidingmenu.remote.model.ContactInfo;
import com.gallelio.slidingmenu.remote.model.Product;
import com.gallelio.slidingmenu.remote.model.Resource;
import com.gallelio.slidingmenu.remote.model.Shop;
import com.gallelio.slidingmenu.ui.vo.AdditiveFactoryVO;
import com.gallelio.slidingmenu.ui.vo.AdditiveNomalFactoryDetailVO;
import com.gallelio.slidingmenu.ui.vo.AdditiveVIPFactoryDetailVO;
import com.gallelio.slidingmenu.ui.vo.ContactOnlyNomalVO;
import com.gallelio.slidingmenu.ui.vo.ProductVO;
import com.gallelio.slidingmenu.ui.vo.SlideImageVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AdditiveFactoryService extends MallService {

	/**
	 * Remote client built once per service instance from the same Context.
	 */
	private AdditiveMallRO mallApi;

	public AdditiveFactoryService(Context context) {
		super(context);
		mallApi = new AdditiveMallRO(context);
	}

	/**
	 * Builds a VIP detail from the Shop returned by getUpdateTime; slide images and products are
	 * set only when the remote lists are non-empty, otherwise the VO keeps its defaults.
	 */
	public AdditiveVIPFactoryDetailVO getVipFactoryDetail(int factoryId) throws JSONException {
		Shop profile = mallApi.getUpdateTime(factoryId, userDao.getToken());

		AdditiveVIPFactoryDetailVO vo = new AdditiveVIPFactoryDetailVO();
		vo.setId(profile.getId());
		vo.setShareUrl(profile.getShareUrl());
		vo.setParentId(profile.getParentId());
		vo.setAdLogoPath(profile.getAdImg());
		vo.setFactoryName(profile.getName());
		vo.setSummary(profile.getSummary());
		vo.setProductCount(profile.getProductListCount());
		vo.setVIP(profile.getVip() == 1);
		vo.setVerification(profile.getVerification() == 1);
		vo.setWeiWebSite(profile.getWeiUrl());
		vo.setLogoPath(profile.getLogo());
		// Only the value 1 turns eFlag or contactFlag into true; 0 or any other value yields
		// false.
		vo.setHasChild(profile.getEFlag() == 1 ? true : false);
		vo.setHasMoreContact(profile.getContactFlag() == 1 ? true : false);

		if (!CommonUtils.isListEmpty(profile.getResourceList())) {
			List<SlideImageVO> slideImageList = new ArrayList<SlideImageVO>();
			for (Resource item : profile.getResourceList()) {
				SlideImageVO ssVO = new SlideImageVO(item.getName(),
						item.getUrl(), item.getDescrip(), item.getAdUrl());
				slideImageList.add(ssVO);
			}
			vo.setSlideImageList(slideImageList);
		}
		if (!CommonUtils.isListEmpty(profile.getProductList())) {
			List<ProductVO> plist = new ArrayList<ProductVO>();
			for (Product item : profile.getProductList()) {
				// The last ProductVO argument is passed as null for every product.
				ProductVO pvo = new ProductVO(item.getProductId(),
						item.getProductName(), item.getImgBigUrl(),
						item.getImgMidUrl(), item.getImgSmallUrl(), null);
				plist.add(pvo);
			}
			vo.setProductList(plist);
				
		}
		// Strips every caret from the name, e.g. "A^B" becomes "AB"; the empty check skips null
		// names.
		if (!CommonUtils.isNullOrEmpty(vo.getFactoryName()))
			vo.setFactoryName(vo.getFactoryName().replace("^", ""));
		return vo;
	}

	/**
	 * 条件查询添加剂工厂列表
	 * 
	 * @param name
	 * @param prdClassId 如果不需要按产品过滤可以传0
	 * @param cityId
	 * @param provinceId
	 * @param pageSize
	 * @param pageNum
	 * @throws JSONException
	 */
	public List<AdditiveFactoryVO> searchFactories(String name, int prdClassId, int cityId,
			int provinceId, int pageSize, int pageNum) throws JSONException {
		List<CompanyInfo2> factorys = mallApi.getAdditiveList(prdClassId, cityId, provinceId, name,
				pageSize, pageNum, userDao.getToken());
		// Stays null, not an empty list, when the server returns nothing, so callers must check
		// for null.
		List<AdditiveFactoryVO> voList = null;
		if (!CommonUtils.isListEmpty(factorys)) {
			voList = new ArrayList<AdditiveFactoryVO>();
			for (CompanyInfo2 factoryInfo : factorys) {
				AdditiveFactoryVO vo = new AdditiveFactoryVO();
				vo.factoryId = factoryInfo.getId();
				vo.logoPath = factoryInfo.getLogo();
				vo.name = factoryInfo.getName();
				if (!CommonUtils.isNullOrEmpty(vo.name))
					vo.name = vo.name.replace("^", "");
				vo.subTitle = factoryInfo.getProductIntroduce();
				vo.isVip = factoryInfo.getVip() == 1;
				vo.isApprove = factoryInfo.getVerification() == 1;
				// The browse count is exposed as praiseNum.
				vo.praiseNum = factoryInfo.getBrowseNumber();

				voList.add(vo);
			}
		}
		return voList;
	}

	/**
	 * 加载工厂默认列表，默认从缓存获取，如果获取不到执行一次查询动作
	 * 
	 * @param needUpdate 是否需要更新列表进入缓存
	 * @throws JSONException
	 */
	public List<AdditiveFactoryVO> loadFactories(boolean needUpdate) throws JSONException {
		List<AdditiveFactoryVO> vOs = null;
		List<OrderItem> historyList = searchHistoryDao
				.getMallCache(BonConstants.SearchConditionType.ADDITIVE);
		// With cached rows the cache is returned at once; the refresh thread below only rewrites
		// the cache for the next call, never the list returned now.
		if (!CommonUtils.isListEmpty(historyList)) {
			// Refresh runs only when the caller asks and the network is up; otherwise the stored
			// cache is served as is.
			if (CommonUtils.isNetworkConnected(context) && needUpdate) {
				new Thread() {
					@Override
					public void run() {
						try {
							// Same unfiltered first page of 20 as the cold path below: prdClassId,
							// cityId and provinceId 0 and a null name.
							List<CompanyInfo2> factorys = mallApi.getAdditiveList(
									0, 0,
									0, null, 20, 1, userDao.getToken());
							if (!CommonUtils.isListEmpty(factorys)) {
								List<OrderItem> entityList = new ArrayList<OrderItem>();
								for (CompanyInfo2 item : factorys) {
									OrderItem entity = new OrderItem(
											item.getId(), item.getName(),
											item.getProductIntroduce(),
											item.getVip(), 0,
											item.getVerification(),
											item.getLogo(), item.getBrowseNumber(),
											BonConstants.SearchConditionType.ADDITIVE.getType());
									entityList.add(entity);
								}
								// An empty response skips this, leaving the old cache rows in
								// place.
								searchHistoryDao.replaceMallCache(entityList, BonConstants.SearchConditionType.ADDITIVE);
							}
						} catch (Exception e) {
							// Failures are only logged; the list already returned from the cache
							// is unaffected.
							e.printStackTrace();
						}
					}
				}.start();
			}

			vOs = new ArrayList<AdditiveFactoryVO>();
			for (OrderItem item : historyList) {
				// Cache rows are read back with getQuantity as the VIP flag and getDiscount as the
				// verification flag (1 means true), and getStatus as the browse count.
				AdditiveFactoryVO vo = new AdditiveFactoryVO(item.getId(),
						item.getName() == null ? null : item.getName().replace("^", ""), item.getDescription(),
						item.getQuantity() == 1, item.getDiscount() == 1,
						item.getImageUrl(), item.getStatus());
				vOs.add(vo);
			}
			return vOs;
		} else {
			// Empty cache: the first page is fetched synchronously, so this call does network work
			// and can throw JSONException.
			vOs = searchFactories(null, 0, 0, 0, 20, 1);
			if (!CommonUtils.isListEmpty(vOs)) {
				List<OrderItem> entityList = new ArrayList<OrderItem>();
				for (AdditiveFactoryVO item : vOs) {
					// Booleans go back to 1/0 so these rows carry the same ints the refresh thread
					// stores from the server.
					OrderItem entity = new OrderItem(item.factoryId, item.name,
							item.subTitle, item.isVip ? 1 : 0, 0,
							item.isApprove ? 1 : 0, item.logoPath, item.praiseNum,
							BonConstants.SearchConditionType.ADDITIVE.getType());
					entityList.add(entity);
				}
				searchHistoryDao.replaceMallCache(entityList, BonConstants.SearchConditionType.ADDITIVE);
			}
			return vOs;
		}

	}

	/**
	 * Same mapping as the VIP detail plus ad URL, product intro, address, coordinates and
	 * contacts, but with no product list or product count.
	 */
	public AdditiveNomalFactoryDetailVO getNormalFactoryDetail(int factoryId) throws JSONException {
		CompanyProfile profile = mallApi.getNormalAdditiveDetail(
				factoryId, userDao.getToken());

		AdditiveNomalFactoryDetailVO vo = new AdditiveNomalFactoryDetailVO();
		vo.setId(profile.getId());
		vo.setParentId(profile.getParentId());
		vo.setAdLogoPath(profile.getAdImg());
		vo.setFactoryName(profile.getName());
		vo.setSummary(profile.getSummary());
		vo.setVIP(profile.getVip() == 1);
		vo.setVerification(profile.getVerification() == 1);
		vo.setWeiWebSite(profile.getWeiUrl());
		vo.setLogoPath(profile.getLogo());
		vo.setHasChild(profile.getEFlag() == 1 ? true : false);
		vo.setHasMoreContact(profile.getContactFlag() == 1 ? true : false);
		vo.setAdUrl(profile.getAdUrl());
		vo.setProductIntro(profile.getProductIntroduce());
		vo.setShareUrl(profile.getShareUrl());
		vo.setAddress(profile.getAddress());
		// Longitude is taken from the profile's score field and latitude from its ratio field.
		vo.setLongitude(profile.getScore());
		vo.setLatitude(profile.getRatio());

		if (!CommonUtils.isListEmpty(profile.getResourceList())) {
			List<SlideImageVO> slideImageList = new ArrayList<SlideImageVO>();
			for (Resource item : profile.getResourceList()) {
				SlideImageVO ssVO = new SlideImageVO(item.getName(),
						item.getUrl(), item.getDescrip(), item.getAdUrl());
				slideImageList.add(ssVO);
			}
			vo.setSlideImageList(slideImageList);
		}

		if (!CommonUtils.isListEmpty(profile.getContactList())) {
			List<ContactOnlyNomalVO> contactList = new ArrayList<ContactOnlyNomalVO>();
			for (ContactInfo item : profile.getContactList()) {
				ContactOnlyNomalVO contactVO = new ContactOnlyNomalVO(
						item.getId(), item.getName(), item.getMobile1(),
						item.getTel1(), item.getEmail(), item.getAddress(),
						item.getQq());
				contactList.add(contactVO);
			}
			vo.setContactList(contactList);
		}
		if (!CommonUtils.isNullOrEmpty(vo.getFactoryName()))
			vo.setFactoryName(vo.getFactoryName().replace("^", ""));
		return vo;
	}

	/**
	 * Lists a factory's child factories, returning null when there are none; only id, name,
	 * address and logo are filled, so VIP, verification and praise fields keep their defaults.
	 */
	public List<AdditiveFactoryVO> getFactoriesByParent(int factoryId) throws JSONException {
		List<CompanyInfo2> childList = mallApi
				.getChildAdditives(factoryId, userDao.getToken());
		if (!CommonUtils.isListEmpty(childList)) {
			List<AdditiveFactoryVO> voList = new ArrayList<AdditiveFactoryVO>();
			for (CompanyInfo2 factoryInfo : childList) {
				AdditiveFactoryVO vo = new AdditiveFactoryVO();
				vo.factoryId = factoryInfo.getId();
				vo.name = factoryInfo.getName();
				if (!CommonUtils.isNullOrEmpty(vo.name))
					vo.name = vo.name.replace("^", "");
				// 厂商地址为概要信息
				vo.subTitle = factoryInfo.getAddress();
				vo.logoPath = factoryInfo.getLogo();

				voList.add(vo);
			}
			return voList;
		}
		return null;
	}
}
