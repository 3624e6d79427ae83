/*
 * Turns remote records about device-maker shops into view objects for list screens and detail
 * screens. Two loaders build a VIP or a normal detail object from one remote record each, and
 * three loaders build DevicesFactoryVO lists. loadFactories sits in front of searchFactories: it
 * serves cached rows first and refreshes them in the background. Shop names have every "^" removed
 * before they reach the view, and the list loaders return null rather than an empty list when
 * there is nothing to show.
 */
package com.gallelio.slidingmenu.service;

import android.content.Context;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.entity.OrderItem;
import com.gallelio.slidingmenu.exception.AppException;
import com.gallelio.slidingmenu.remote.DevicesMallRO;
import com.gallelio.slidingmenu.remote.model.ContactInfo;
import com.gallelio.slidingmenu.remote.model.Product;
import com.gallelio.slidingmenu.remote.model.Resource;
import com.gallelio.slidingmenu.remote.model.ShopBrief;
import com.gallelio.slidingmenu.remote.model.ShopProfile;
import com.gallelio.slidingmenu.remote.model.ShopSummary;
import com.gallelio.slidingmenu.ui.vo.ContactOnlyNomalVO;
import com.gallelio.slidingmenu.ui.vo.DevicesFactoryVO;
import com.gallelio.slidingmenu.ui.vo.DevicesNomalFactoryDetailVO;
import com.gallelio.slidingmenu.ui.vo.DevicesVIPFactoryDetailVO;
import com.gallelio.slidingmenu.ui.vo.ProductVO;
import com.gallelio.slidingmenu.ui.vo.SlideImageVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Service for device-maker shops. It turns remote shop records into view objects and keeps a
 * cached first page of the device list in searchHistoryDao. Every remote call passes the current user
 * token from userDao.
 */
public class DevicesService extends MallService {

	private DevicesMallRO devicesMallRO;

	public DevicesService(Context context) {
		super(context);
		devicesMallRO = new DevicesMallRO(context);
	}
	
	/**
	 * 厂商信息详细内容（vip)
	 * 
	 * @param factoryId
	 * @return DevicesVIPFactoryDetailVO
	 * @throws JSONException 
	 */
	public DevicesVIPFactoryDetailVO loadVipFactoryDetail(int factoryId) throws JSONException{
				
		// Fetches the shop summary for the given id. Its fields are copied one by one below, so a
		// new ShopSummary field shows up only once a setter line for it is added here.
		ShopSummary shopSummary = devicesMallRO.getUpdateTime(factoryId,userDao.getToken());
		DevicesVIPFactoryDetailVO devicesVIPFactoryDetailVO = new DevicesVIPFactoryDetailVO();
		devicesVIPFactoryDetailVO.setId(shopSummary.getId());
		devicesVIPFactoryDetailVO.setShareUrl(shopSummary.getShareUrl());
		devicesVIPFactoryDetailVO.setParentId(shopSummary.getParentId());
		devicesVIPFactoryDetailVO.setAdLogoPath(shopSummary.getAdImg());
		devicesVIPFactoryDetailVO.setFactoryName(shopSummary.getName());
		devicesVIPFactoryDetailVO.setSummary(shopSummary.getSummary());
		devicesVIPFactoryDetailVO.setProductCount(shopSummary.getProductListCount());
		// An integer flag becomes a boolean only when it equals 1. A vip of 1 gives true, while 0
		// or any other value, such as 2, gives false. The same rule applies to verification and to
		// the flags below.
		devicesVIPFactoryDetailVO.setVIP(shopSummary.getVip() == 1 ?true : false);
		devicesVIPFactoryDetailVO.setVerification(shopSummary.getVerification() ==1?true :false);
		
		devicesVIPFactoryDetailVO.setWeiWebSite(shopSummary.getWeiUrl());
		devicesVIPFactoryDetailVO.setLogoPath(shopSummary.getLogo());
		
		// eFlag sets hasChild and contactFlag sets hasMoreContact, each true only for the value 1.
		devicesVIPFactoryDetailVO.setHasChild(shopSummary.getEFlag() == 1 ?true : false);
		devicesVIPFactoryDetailVO.setHasMoreContact(shopSummary.getContactFlag() == 1 ?true :false);
		
		// Slide images and products are set only when the remote list is non-empty. Otherwise the
		// VO keeps whatever its own fields start with.
		if(!CommonUtils.isListEmpty(shopSummary.getResources())){
			List<SlideImageVO> slideImageVOList = new ArrayList<SlideImageVO>();
			for(Resource o : shopSummary.getResources()){
				SlideImageVO slideImageVO = new SlideImageVO(o.getName(),o.getUrl(),o.getDescrip(),o.getAdUrl());
				slideImageVOList.add(slideImageVO);
			}
			devicesVIPFactoryDetailVO.setSlideImageList(slideImageVOList);
		}
		
		if(!CommonUtils.isListEmpty(shopSummary.getProducts())){
			List<ProductVO> productVOList = new ArrayList<ProductVO>();
			for(Product o : shopSummary.getProducts()){
				ProductVO productVO = new ProductVO(o.getProductId(),o.getProductName(),o.getImgBigUrl(),o.getImgMidUrl(),o.getImgSmallUrl(),null);
				productVOList.add(productVO);
			}
			devicesVIPFactoryDetailVO.setProductList(productVOList);
		}
		
		// Removes every "^" after all fields are copied, so "Acme^Tools" becomes "AcmeTools". A
		// null or empty name is skipped, which avoids calling replace on null.
		if(!CommonUtils.isNullOrEmpty(devicesVIPFactoryDetailVO.getFactoryName())){
			devicesVIPFactoryDetailVO.setFactoryName(devicesVIPFactoryDetailVO.getFactoryName().replace("^", ""));
		}
		return devicesVIPFactoryDetailVO;
	}
	
	/**
	 * Fetches one page of shops filtered by keyword, device type and ordering, and maps each shop
	 * to a row VO. Returns null, not an empty list, when the remote list is null or empty, so
	 * callers must null-check.
	 */
	public List<DevicesFactoryVO> searchFactories(String keyword, int device,int order ,int orderby, int pageSize, int pageNo) throws JSONException{
		
		List<ShopBrief> shopBriefList = devicesMallRO.listDevices(device,order,orderby,keyword,pageSize,pageNo,userDao.getToken());

		List<DevicesFactoryVO> factoryVOList = null;
		
		if (!CommonUtils.isListEmpty(shopBriefList)) {
			factoryVOList = new ArrayList<DevicesFactoryVO>();
			for (ShopBrief o : shopBriefList) {
				
				DevicesFactoryVO factoryVO = new DevicesFactoryVO();
				factoryVO.setFactoryId(o.getId());
				factoryVO.setLogoPath(o.getLogo());
				factoryVO.setName(o.getName());
				if(!CommonUtils.isNullOrEmpty(factoryVO.getName())){
					factoryVO.setName(factoryVO.getName().replace("^", ""));
				}				
				factoryVO.setSubTitle(o.getProductIntroduce());
				factoryVO.setVip(o.getVip() == 1 ?true : false);
				factoryVO.setApprove(o.getVerification() ==1? true :false);
				// The row's praise number comes from the remote browse count.
				factoryVO.setPraiseNum(o.getBrowseNumber());
				factoryVOList
						.add(factoryVO);
			}
		}
		return factoryVOList;
	}
	
	/**
	 * Returns the device list, preferring the cache. With cached rows it maps them at once and may
	 * start a background refresh. With no cache it fetches page 1 on the calling thread and saves
	 * the result. It returns null only when the cache is empty and the fetch returns nothing.
	 */
	public List<DevicesFactoryVO> loadFactories(boolean refresh) throws JSONException {
		
		List<DevicesFactoryVO> devicesFactoryVOList = null;
		List<OrderItem> orderItemList = searchHistoryDao.getMallCache(BonConstants.SearchConditionType.DEVICES);
		if (!CommonUtils.isListEmpty(orderItemList)) {	
			// The refresh runs only when refresh is true and the device is online. This call still
			// returns the old cache, so the fetched rows appear on a later call, after
			// replaceMallCache has run.
			if(CommonUtils.isNetworkConnected(context) && refresh){
				// refresh the cached list in the background
				new Thread(){
					@SuppressWarnings("unused")
					public void run(){
						List<OrderItem> orderItemList = null;					
							try {
								// Requests page 1 with 20 shops and every filter at 0, the same
								// request the cold-start path makes, so both paths cache the same
								// slice.
								List<ShopBrief> shopBriefList = devicesMallRO.listDevices(0,0,0,null,20,1,userDao.getToken());
								if(!CommonUtils.isListEmpty(shopBriefList)){
									orderItemList = new ArrayList<OrderItem>();
									for(ShopBrief o:shopBriefList){
										// Builds a cache row from the raw integer vip and
										// verification values. The fifth argument is 0 and the
										// DEVICES type code tags the row.
										OrderItem orderItem =new OrderItem(o.getId(),
												o.getName(),
												o.getProductIntroduce(),
												o.getVip(),
												0,
												o.getVerification(),
												o.getLogo(),
												o.getBrowseNumber(),
												BonConstants.SearchConditionType.DEVICES.getType());
											orderItemList.add(orderItem);
									}
									// The DEVICES cache is replaced only when the fetch returned
									// rows, so an empty response keeps the old cache.
									searchHistoryDao.replaceMallCache(orderItemList, BonConstants.SearchConditionType.DEVICES);
								}
							} catch (AppException e) {
								// A failed fetch is only printed. An exception before
								// replaceMallCache skips the save and leaves the cache as it was.
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
					}
				}.start();
			}
				
				devicesFactoryVOList = new ArrayList<DevicesFactoryVO>();
				for(OrderItem o: orderItemList){
					
					// The two integer fields read through getQuantity and getDiscount become
					// booleans that are true only for 1. The name loses its "^" unless it is null
					// or empty.
					DevicesFactoryVO factory = new DevicesFactoryVO(o.getId(),
							CommonUtils.isNullOrEmpty(o.getName()) ? o.getName() : o.getName().replace("^", ""),
							o.getDescription(),
							o.getQuantity()==1?true:false,
							o.getDiscount()==1?true:false,
							o.getImageUrl(),
							o.getStatus());
					devicesFactoryVOList.add(factory);
				}
				
			
		} else {
			
			// Cold start: the same first-page request as the background refresh, but made on the
			// calling thread, so any exception from the fetch reaches the caller.
			devicesFactoryVOList = searchFactories(null,0,0,0,20,1);
			
			if (!CommonUtils.isListEmpty(devicesFactoryVOList)) {
				List<OrderItem> orderItemEntityList = new ArrayList<OrderItem>();
				for(DevicesFactoryVO o : devicesFactoryVOList){
					// Each VO is turned back into a cache row, with its booleans written as 1 or 0
					// to match the rows the background refresh stores.
					OrderItem orderItem = new OrderItem(o.getFactoryId(),
							o.getName(),
							o.getSubTitle(),
							o.isVip()? 1 : 0,
							0,
							o.isApprove()? 1 : 0,
							o.getLogoPath(),
							o.getPraiseNum(),
							BonConstants.SearchConditionType.DEVICES.getType());
					orderItemEntityList.add(orderItem);
				}
				// Saved only when the fetch returned rows. When it returned nothing, the method
				// returns null and the cache stays empty.
				searchHistoryDao.replaceMallCache(orderItemEntityList, BonConstants.SearchConditionType.DEVICES);
			}
			
		}
		return devicesFactoryVOList;

	}
	
	/**
	 * 厂商信息详细内容（非vip)
	 * 
	 * @param factoryId
	 * @return DevicesNomalFactoryDetailVO
	 * @throws JSONException 
	 */
	public DevicesNomalFactoryDetailVO loadNomalFactoryDetail(int factoryId) throws JSONException{
		
		// Fetches the non-VIP profile. Unlike the VIP loader, it also copies the ad URL, product
		// introduction, address and coordinates, and it builds a contact list in place of a
		// product list.
		ShopProfile shopProfile = devicesMallRO.getNormalDeviceDetail(factoryId,userDao.getToken());
		DevicesNomalFactoryDetailVO devicesNomalFactoryDetailVO = new DevicesNomalFactoryDetailVO();
		devicesNomalFactoryDetailVO.setId(shopProfile.getId());
		devicesNomalFactoryDetailVO.setParentId(shopProfile.getParentId());
		devicesNomalFactoryDetailVO.setAdLogoPath(shopProfile.getAdImg());
		devicesNomalFactoryDetailVO.setFactoryName(shopProfile.getName());
		devicesNomalFactoryDetailVO.setSummary(shopProfile.getSummary());
		devicesNomalFactoryDetailVO.setVIP(shopProfile.getVip() == 1 ?true : false);
		devicesNomalFactoryDetailVO.setVerification(shopProfile.getVerification() ==1?true :false);
		devicesNomalFactoryDetailVO.setWeiWebSite(shopProfile.getWeiUrl());
		devicesNomalFactoryDetailVO.setLogoPath(shopProfile.getLogo());
		devicesNomalFactoryDetailVO.setHasChild(shopProfile.getEFlag() == 1 ?true : false);
		devicesNomalFactoryDetailVO.setHasMoreContact(shopProfile.getContactFlag() == 1 ?true :false);
		devicesNomalFactoryDetailVO.setAdUrl(shopProfile.getAdUrl());
		devicesNomalFactoryDetailVO.setShareUrl(shopProfile.getShareUrl());
		devicesNomalFactoryDetailVO.setProductIntro(shopProfile.getProductIntroduce());
		devicesNomalFactoryDetailVO.setAddress(shopProfile.getAddress());
		devicesNomalFactoryDetailVO.setLongitude(shopProfile.getLongitude());
		devicesNomalFactoryDetailVO.setLatitude(shopProfile.getLatitude());
		
		if(!CommonUtils.isListEmpty(shopProfile.getResources())){
			List<SlideImageVO> slideImageVOList = new ArrayList<SlideImageVO>();
			for(Resource o : shopProfile.getResources()){
				SlideImageVO slideImageVO = new SlideImageVO(o.getName(),o.getUrl(),o.getDescrip(),o.getAdUrl());
				slideImageVOList.add(slideImageVO);
			}
			devicesNomalFactoryDetailVO.setSlideImageList(slideImageVOList);
		}
		
		if(!CommonUtils.isListEmpty(shopProfile.getContacts())){
			List<ContactOnlyNomalVO> contactOnlyNomalVOList = new ArrayList<ContactOnlyNomalVO>();
			for(ContactInfo o : shopProfile.getContacts()){
				// Only the first mobile number and the first phone number of each contact are
				// copied. The list is set only when it is non-empty.
				ContactOnlyNomalVO contactOnlyNomalVO = new ContactOnlyNomalVO(o.getId(),o.getName(),o.getMobile1(),o.getTel1(),o.getEmail(),o.getAddress(),o.getQq());
				contactOnlyNomalVOList.add(contactOnlyNomalVO);
			}
			devicesNomalFactoryDetailVO.setContactList(contactOnlyNomalVOList);

		}
		if(!CommonUtils.isNullOrEmpty(devicesNomalFactoryDetailVO.getFactoryName())){
			devicesNomalFactoryDetailVO.setFactoryName(devicesNomalFactoryDetailVO.getFactoryName().replace("^", ""));
		}
		return devicesNomalFactoryDetailVO;
	}
	
	/**
	 * Lists the child shops under the given category id. Rows carry only id, name, logo and a
	 * subtitle taken from the shop address, and their vip, approval and praise fields are left
	 * unset. Returns null when the remote list is null or empty.
	 */
	public List<DevicesFactoryVO> loadFactoriesByCategory(int category) throws JSONException{
		
		List<DevicesFactoryVO> devicesFactoryVOList = null;
		List<ShopBrief> shopBriefList = devicesMallRO.listChildDevices(category, userDao.getToken());

		if (!CommonUtils.isListEmpty(shopBriefList)) {
			devicesFactoryVOList = new ArrayList<DevicesFactoryVO>();
			for(ShopBrief o : shopBriefList){
				DevicesFactoryVO factoryVO = new DevicesFactoryVO();
				factoryVO.setFactoryId(o.getId());
				factoryVO.setName(o.getName());
				if(!CommonUtils.isNullOrEmpty(factoryVO.getName())){
					factoryVO.setName(factoryVO.getName().replace("^", ""));
				}
				factoryVO.setSubTitle(o.getAddress());
				factoryVO.setLogoPath(o.getLogo());
				devicesFactoryVOList.add(factoryVO);
			}
		}
		return devicesFactoryVOList;
	}
	
	
}
