/*
 * Turns remote feed-mall shop records into view objects for the detail screens, search results,
 * child-shop lists and a cached home list. Each method calls FeedMallRO with the token from the
 * inherited userDao and copies fields across. Integer flags become booleans where 1 means true,
 * and "^" is stripped from shop names. getFactoryList serves the FEED rows of the inherited
 * searchHistoryDao cache when there are any. Otherwise it fetches the first page through
 * searchFactories and stores it. List-returning methods give null, not an empty list, when the
 * remote side returns nothing.
 */
package com.gallelio.slidingmenu.service;

import android.content.Context;

import com.gallelio.slidingmenu.common.BonConstants.SearchConditionType;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.entity.OrderItem;
import com.gallelio.slidingmenu.remote.FeedMallRO;
import com.gallelio.slidingmenu.remote.model.ContactInfo;
import com.gallelio.slidingmenu.remote.model.Product;
import com.gallelio.slidingmenu.remote.model.Resource;
import com.gallelio.slidingmenu.remote.model.ShopDetail2;
import com.gallelio.slidingmenu.remote.model.ShopProfile2;
import com.gallelio.slidingmenu.remote.model.ShopSummary2;
import com.gallelio.slidingmenu.ui.vo.ContactOnlyNomalVO;
import com.gallelio.slidingmenu.ui.vo.FeedFactoryVO;
import com.gallelio.slidingmenu.ui.vo.FeedNomalFactoryDetailVO;
import com.gallelio.slidingmenu.ui.vo.FeedVIPFactoryDetailVO;
import com.gallelio.slidingmenu.ui.vo.ProductVO;
import com.gallelio.slidingmenu.ui.vo.SlideImageVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FeedFactoryService extends MallService{

	/**
	 * Created once in the constructor and shared by every method, so each call below goes through
	 * the same remote object.
	 */
	private FeedMallRO feedMall;
	
	public FeedFactoryService(Context context) {
		super(context);
		feedMall = new FeedMallRO(context);
	}
	
	/**
	 * The remote call is getUpdateTime with the shop id and token. Slide images and products are
	 * set only when their source lists are non-empty, so otherwise the view object keeps whatever
	 * default it has.
	 */
	public FeedVIPFactoryDetailVO getVipFactoryDetail(int id) throws JSONException {
		ShopDetail2 shopDetail = feedMall.getUpdateTime(id, userDao.getToken());
		FeedVIPFactoryDetailVO jbm = new FeedVIPFactoryDetailVO();
		jbm.setId(shopDetail.getId());
		jbm.setShareUrl(shopDetail.getShareUrl());
		jbm.setParentId(shopDetail.getParentId());
		jbm.setAdLogoPath(shopDetail.getAdImg());
		jbm.setFactoryName(shopDetail.getName());
		jbm.setSummary(shopDetail.getSummary());
		jbm.setProductCount(shopDetail.getProductListCount());
		// Only the value 1 counts as true; 0, 2 or any other value gives false.
		jbm.setVIP(shopDetail.getVip() == 1);
		jbm.setVerification(shopDetail.getVerification() == 1);
		jbm.setWeiWebSite(shopDetail.getWeiUrl());
		jbm.setLogoPath(shopDetail.getLogo());
		jbm.setHasChild(shopDetail.getEFlag() == 1);
		jbm.setHasMoreContact(shopDetail.getContactFlag() == 1);
		if(!CommonUtils.isListEmpty(shopDetail.getResourceList())) {
			List<SlideImageVO> slideImageList = new ArrayList<SlideImageVO>();
			for(Resource resource : shopDetail.getResourceList()) {
				SlideImageVO si = new SlideImageVO(resource.getName(),
						 resource.getUrl(),
				resource.getDescrip(),resource.getAdUrl());
				slideImageList.add(si);
			}
			
			jbm.setSlideImageList(slideImageList);
		}
		
		if(!CommonUtils.isListEmpty(shopDetail.getProductList())) {
			List<ProductVO> productList = new ArrayList<ProductVO>();
			for(Product product : shopDetail.getProductList()) {
				// The last constructor argument is passed as null for every product built here.
				ProductVO pro = new ProductVO(product.getProductId(),
						product.getProductName(),
						product.getImgBigUrl(),
						product.getImgMidUrl(),
						product.getImgSmallUrl(),null);
				productList.add(pro);
			}
			
			jbm.setProductList(productList);
		}
		// replace removes every "^", so "A^B^" becomes "AB"; the emptiness check keeps a null name
		// from being dereferenced.
		if(!CommonUtils.isNullOrEmpty(jbm.getFactoryName())) {
			jbm.setFactoryName(jbm.getFactoryName().replace("^",""));
		}
		return jbm;
	}
	
	/**
	 * Filters, page size and page index go straight to listFeeds. The result stays null when the
	 * remote list is null or empty, so callers must check for null before iterating.
	 */
	public List<FeedFactoryVO> searchFactories(String searchContent,int mainId, int cId,int regionId, int pageSize, int pageIndex) throws JSONException {
		List<ShopSummary2> eshopList = feedMall.listFeeds(mainId, cId, regionId,searchContent, pageSize, pageIndex, userDao.getToken());
		List<FeedFactoryVO> factoryList = null;
		if(!CommonUtils.isListEmpty(eshopList)) {
			factoryList = new ArrayList<FeedFactoryVO>();
			for(ShopSummary2 eFactory : eshopList) {
				FeedFactoryVO feedFactory = new FeedFactoryVO();
				feedFactory.setFactoryId(eFactory.getId());
				feedFactory.setLogoPath(eFactory.getLogo());
				feedFactory.setName(eFactory.getName());
				if(!CommonUtils.isNullOrEmpty(feedFactory.getName())) {
					feedFactory.setName(feedFactory.getName().replace("^",""));
				}
				feedFactory.setSubTitle(eFactory.getProductIntroduce());
				feedFactory.setVip(eFactory.getVip() == 1);
				feedFactory.setApprove(eFactory.getVerification() == 1);
				// The praise count shown in the list is filled from the shop's browse number.
				feedFactory.setPraiseNum(eFactory.getBrowseNumber());
				factoryList.add(feedFactory);
			}
		}
		
		return factoryList;
	}
	
	public List<FeedFactoryVO> getFactoryList(boolean haveUpdate) throws JSONException {
		List<FeedFactoryVO> factoryList = null;
		List<OrderItem> itemList = searchHistoryDao.getMallCache(SearchConditionType.FEED);
		if(!CommonUtils.isListEmpty(itemList)) {
			// Refresh in the background only when the network is connected and the caller asks
			// for it. The cached rows are returned right away, so fresh data shows up only on a
			// later call.
			if(CommonUtils.isNetworkConnected(context) && haveUpdate) {
				//有网线程
				new Thread() {
					public void run() {
						try {
							// These fixed arguments (no filters, no search text, page size 20,
							// page 1) match the cold-cache call further down, so the cache always
							// holds the same first page.
							List<ShopSummary2> eshopList = feedMall.listFeeds(0, 0, 0, null, 20, 1, userDao.getToken());
							if(!CommonUtils.isListEmpty(eshopList)) {
								List<OrderItem> oiList = new ArrayList<OrderItem>();
								
								for(ShopSummary2 eFactory : eshopList) {
									// The read-back loop below turns getQuantity() == 1 into the
									// VIP flag, getDiscount() == 1 into approval and getStatus()
									// into the praise count. The argument positions here must stay
									// in step with those getters.
									OrderItem oi = new OrderItem(eFactory.getId(),
											eFactory.getName(),
											eFactory.getProductIntroduce(),
											eFactory.getVip(),
											0,
											eFactory.getVerification(),
											eFactory.getLogo(),
											eFactory.getBrowseNumber(),
											SearchConditionType.FEED.getType());
									oiList.add(oi);
								}
								
								// This replaces the whole FEED cache. Any exception is caught and
								// only printed, so a failed refresh leaves the old rows in place.
								searchHistoryDao.replaceMallCache(oiList, SearchConditionType.FEED);
							}
						} catch (Exception e) {
							e.printStackTrace();
							//网络请求失败
						}
					}
				}.start();
			}
			//读本地数据库
			factoryList = new ArrayList<FeedFactoryVO>();
			// Iterates the list read before the thread started, so this call returns the old rows
			// whether or not the refresh finishes.
			for(OrderItem oi : itemList) {
				// Guards against a null cached name before stripping "^".
				FeedFactoryVO factory = new FeedFactoryVO(oi.getId(), oi.getName() == null ? null : oi.getName().replace("^", ""),
						oi.getDescription(), oi.getQuantity() == 1 , oi.getDiscount() == 1,oi.getImageUrl(),oi.getStatus());
				
				factoryList.add(factory);
			}
			
		} else {
			//请求网络并存本地
			factoryList = searchFactories(null, 0, 0, 0, 20, 1);
			if(!CommonUtils.isListEmpty(factoryList)) {
				List<OrderItem> oiList = new ArrayList<OrderItem>();
				for(FeedFactoryVO factory : factoryList) {
					OrderItem oi = new OrderItem(factory.getFactoryId(),
							factory.getName(),
							factory.getSubTitle(),
							factory.isVip() ? 1 : 0,
							0,
							factory.isApprove() ? 1 : 0,
							factory.getLogoPath(),
							factory.getPraiseNum(),
							SearchConditionType.FEED.getType());
					oiList.add(oi);
				}
				searchHistoryDao.replaceMallCache(oiList, SearchConditionType.FEED);
			}
		}
		
		return factoryList;
	}
	
	/**
	 * Similar to the VIP detail but built from ShopProfile2. It adds the ad URL, product intro,
	 * address, coordinates and a contact list, and it has no product list or product count.
	 */
	public FeedNomalFactoryDetailVO getNormalFactoryDetail(int id) throws JSONException {
		ShopProfile2 shopProfile = feedMall.getNormalFeedDetail(id, userDao.getToken());
		FeedNomalFactoryDetailVO jbm = new FeedNomalFactoryDetailVO();
		jbm.setId(shopProfile.getId());
		jbm.setParentId(shopProfile.getParentId());
		jbm.setAdLogoPath(shopProfile.getAdImg());
		jbm.setFactoryName(shopProfile.getName());
		jbm.setSummary(shopProfile.getSummary());
		jbm.setVIP(shopProfile.getVip() == 1);
		jbm.setVerification(shopProfile.getVerification() == 1);
		jbm.setWeiWebSite(shopProfile.getWeiUrl());
		jbm.setLogoPath(shopProfile.getLogo());
		jbm.setHasChild(shopProfile.getEFlag() == 1);
		jbm.setHasMoreContact(shopProfile.getContactFlag() == 1);
		jbm.setAdUrl(shopProfile.getAdUrl());
		jbm.setProductIntro(shopProfile.getProductIntroduce());
		jbm.setShareUrl(shopProfile.getShareUrl());
		jbm.setAddress(shopProfile.getAddress());
		jbm.setLongitude(shopProfile.getLongitude());
		jbm.setLatitude(shopProfile.getLatitude());
		if(!CommonUtils.isListEmpty(shopProfile.getResourceList())) {
			List<SlideImageVO> slideImageList = new ArrayList<SlideImageVO>();
			for(Resource resource : shopProfile.getResourceList()) {
				SlideImageVO si = new SlideImageVO(resource.getName(),
						 resource.getUrl(),
				resource.getDescrip(),resource.getAdUrl());
				slideImageList.add(si);
			}
			
			jbm.setSlideImageList(slideImageList);
		}
		
		// Contacts are copied only when the remote list is non-empty; otherwise the view object
		// keeps its default contact list.
		if(!CommonUtils.isListEmpty(shopProfile.getContactList())) {
			List<ContactOnlyNomalVO> contactList = new ArrayList<ContactOnlyNomalVO>();
			for(ContactInfo contact : shopProfile.getContactList()) {
				ContactOnlyNomalVO factory = new ContactOnlyNomalVO(contact.getId(), contact.getName(), contact.getMobile1(),
						contact.getTel1(), contact.getEmail(), contact.getAddress(),contact.getQq());
				contactList.add(factory);
			}
			
			jbm.setContactList(contactList);
		}
		// Same "^" stripping as the VIP detail, applied after all fields are copied.
		if(!CommonUtils.isNullOrEmpty(jbm.getFactoryName())) {
			jbm.setFactoryName(jbm.getFactoryName().replace("^",""));
		}
		return jbm;
	}
	
	/**
	 * Lists the child shops of eid and returns null when there are none. Only id, name, subtitle
	 * and logo are filled; VIP, approval and praise count are left unset.
	 */
	public List<FeedFactoryVO> getFeedFactories(int eid) throws JSONException {
		List<FeedFactoryVO> subFactories = null;
		List<ShopSummary2> shopSummary2s = feedMall.listChildFeeds(eid,userDao.getToken());
		if(!CommonUtils.isListEmpty(shopSummary2s)) {
			subFactories = new ArrayList<FeedFactoryVO>();
			for(ShopSummary2 shop2 : shopSummary2s) {
				FeedFactoryVO factory = new FeedFactoryVO();
				factory.setFactoryId(shop2.getId());
				factory.setName(shop2.getName());
				if(!CommonUtils.isNullOrEmpty(factory.getName())) {
					factory.setName(factory.getName().replace("^",""));
				}
				// In this list the subtitle shows the child shop's address rather than its product
				// introduction.
				factory.setSubTitle(shop2.getAddress());
				factory.setLogoPath(shop2.getLogo());
				
				subFactories.add(factory);
			}
		}
		return subFactories;
	}
}
