/*
 * Serves mall screens by turning remote MallRO results and locally cached categories, ads and
 * search history into UI view objects. Values read through settingsDao act as sync markers: one
 * gates getSearchResultCount to once per calendar day per type, and others decide whether
 * categories and ads are downloaded again. Category filters from listCategories and getFilterData
 * only return data after syncCategories has filled categoryDao, and getMainAds serves the cached
 * ads before refreshing them.
 */
package com.gallelio.slidingmenu.service;

import android.content.Context;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.AdDao;
import com.gallelio.slidingmenu.dao.CategoryDao;
import com.gallelio.slidingmenu.dao.MallCacheDao;
import com.gallelio.slidingmenu.dao.entity.CategoryHistory;
import com.gallelio.slidingmenu.dao.entity.MainAd;
import com.gallelio.slidingmenu.dao.entity.MallCategory;
import com.gallelio.slidingmenu.exception.AppException;
import com.gallelio.slidingmenu.remote.MallRO;
import com.gallelio.slidingmenu.remote.model.LinkInfo;
import com.gallelio.slidingmenu.remote.model.Product;
import com.gallelio.slidingmenu.remote.model.ShopInfo2;
import com.gallelio.slidingmenu.remote.model.TypeInfo;
import com.gallelio.slidingmenu.ui.vo.ContactVO;
import com.gallelio.slidingmenu.ui.vo.FormFieldVO;
import com.gallelio.slidingmenu.ui.vo.PlaceVO;
import com.gallelio.slidingmenu.ui.vo.ProductVO;
import com.gallelio.slidingmenu.ui.vo.QueryParamVO;
import com.gallelio.slidingmenu.ui.vo.SearchVO;
import com.velrilin.main.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class MallService extends DataService {
	protected MallRO mallRO;
	protected CategoryDao categoryDao;
	protected AdDao adDao;
	protected MallCacheDao searchHistoryDao;
	
	public MallService(Context context) {
		super(context);
		
		this.mallRO = new MallRO(context);
		this.categoryDao = new CategoryDao(context);
		this.adDao = new AdDao(context);
		this.searchHistoryDao = new MallCacheDao(context);
	}
	
	/**
	 * True when last is 0 or less, or when today's calendar date is later than that of last. The
	 * year and day of year are compared, so last on the 31st and now on the 1st gives true.
	 */
	private boolean isDayChanged(long last){
		boolean result = true;
		if(last > 0){
			Calendar c = Calendar.getInstance();
			// Year times 1000 plus day of year keeps the day (at most 366) below the year's step.
			// Day 365 of year Y gives Y*1000+365, which is less than Y*1000+1001 for day 1 of year
			// Y+1.
			int date1 = c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
			c.setTimeInMillis(last);			
			int date2 = c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
			result = date1 <= date2 ? false : true;
		}
		return result;
	}

	/**
	 * Network is checked only once a new day has begun. A count of 0 or less throws without
	 * recording the time, so the next call fetches again. A successful fetch records the time, and
	 * every further call that day throws "can not to show".
	 */
	public int getSearchResultCount(BonConstants.SearchConditionType type) throws JSONException{
		long lastCheckTime = settingsDao.getMallLastShowTime(type);
		if(isDayChanged(lastCheckTime)){
			if(!CommonUtils.isNetworkConnected(context)){
				throw new AppException(context.getString(R.string.netconnecterror));
			}
			int tnum = mallRO.updateMallItem(type, userDao.getToken());
			if(tnum>0){
				//记录同步时间
				settingsDao.setMallLastShowTime(type);
				return tnum;
			}else{
				throw new AppException("The count is less than zero, can not display ");
			}
		}else{
			throw new AppException("can not to show");
		}
	}
	
	/**
	 * Returns null, not an empty list, when there are no categories. Fields are mapped as
	 * tableId→type, name→label, parentId→offset, type→sortOrder and flag→limit.
	 */
	protected List<QueryParamVO> listCategories(int typeId, int parentId) {
		List<MallCategory> list = categoryDao.getCategories(typeId, parentId);
		List<QueryParamVO> listQuery = null;
		if(!CommonUtils.isListEmpty(list)){
			listQuery = new ArrayList<QueryParamVO>();
			
			for (MallCategory item : list) {
				QueryParamVO vo = new QueryParamVO();
				vo.setType(item.getTableId());
				vo.setLabel(item.getName());
				vo.setOffset(item.getParentId());
				vo.setSortOrder(item.getType());
				vo.setLimit(item.getFlag());
				
				listQuery.add(vo);
			}
		}
		return listQuery;
	}
	
	/**
	 * Always returns a list, which is empty when the remote returns nothing.
	 */
	public List<ProductVO> listProducts(int pageIndex, int orderBy, int pageSize) throws JSONException {
		List<ProductVO> listVo = new ArrayList<ProductVO>();
		List<Product> list = mallRO.getProductList(pageIndex, orderBy, pageSize, userDao.getToken());
		if(!CommonUtils.isListEmpty(list)){
			for (Product item : list) {
				ProductVO vo = new ProductVO(item.getProductId(), item.getProductName(),
					item.getImgBigUrl(), item.getImgMidUrl(), item.getImgSmallUrl(),
					item.getDescription());
				listVo.add(vo);
			}
		}
		return listVo;
	}
	
	/**
	 * Stores the keyword with the current time; trimming to maxCount is left to
	 * categoryDao.saveRecordLimited.
	 */
	public void saveSearchKeyword(String name, int typeId, int maxCount){
		CategoryHistory item = new CategoryHistory();
		item.setName(name);
		item.setCreateTime(CommonUtils.getCurrentDateTime());
		item.setTypeId(typeId);
		categoryDao.saveRecordLimited(item, maxCount);
	}
	
	public String getSearchHint(int provinceId, int enjoyTypeId) throws JSONException{
		return mallRO.getPigDetailText(provinceId, enjoyTypeId, userDao.getToken());
	}
	
	public Map<String, Object> getSearchFilters(String type) throws UnsupportedEncodingException, JSONException{
		return mallRO.getMallInfoByName(type, userDao.getToken());
	}
	
	/**
	 * Downloads only when the remote update time differs from the stored one, and stores the
	 * remote time under "mall" plus the cache-type value. If the fetched list is empty, the time
	 * is not stored, so the next call fetches again.
	 */
	public void syncCategories() throws JSONException{
		long remote = mallRO.getUpdateTime(BonConstants.CacheType.MallCategory.getValue());
		long current = settingsDao.getLongValue("mall"+BonConstants.CacheType.MallCategory.getValue());
		if(remote != current){
			List<TypeInfo> list = mallRO.getCategoryList(current);
			if(!CommonUtils.isListEmpty(list)){
				List<MallCategory> listItem = new ArrayList<MallCategory>();
				for(TypeInfo item : list){
					listItem.add(new MallCategory(item.getId(),item.getName(), 
						item.getType(), item.getParentId(), item.getFlag()));
				}
				categoryDao.replaceCategories(listItem);
				//记录同步时间
				settingsDao.setLongValue(remote, "mall"+BonConstants.CacheType.MallCategory.getValue());
			}
		}
	}
	
	public void syncMainAds() throws JSONException{
		long current = settingsDao.getLongValue("mall"+BonConstants.CacheType.MainAds.getValue());
		Map<String,Object> msg = mallRO.getMainAds(current, userDao.getToken());
		if(msg!=null && msg.size() > 0){
			List<MainAd> ads = new ArrayList<MainAd>();
			// Expects the map to carry the ads under "list" and the new marker time as a Long
			// under "time".
			List<LinkInfo> list = (List<LinkInfo>)msg.get("list");
			for(LinkInfo info : list){
				ads.add(new MainAd(info.getName(), info.getUrl(), info.getAdUrl()));
			}
			adDao.replaceAds(ads);
			
			//记录时间
			settingsDao.setLongValue(((Long)msg.get("time")).longValue(), "mall"+BonConstants.CacheType.MainAds.getValue());
		}
	}
	
	/**
	 * Returns the cached ads first and then syncs, so new ads appear on a later call. The result
	 * is null when the cache is empty. A JSONException from the sync propagates, so the caller
	 * gets no list even if the cache had one.
	 */
	public List<FormFieldVO> getMainAds() throws JSONException{
		List<MainAd> list = adDao.getAds();
		List<FormFieldVO> fields = null;
		if(!CommonUtils.isListEmpty(list)){
			fields = new ArrayList<FormFieldVO>();
			for(MainAd ad : list){
				FormFieldVO vo = new FormFieldVO();
				vo.setTitle(ad.getName());
				vo.setSubtitle(ad.getUrl());
				vo.setSummary(ad.getAdUrl());
				fields.add(vo);
			}
		}
		syncMainAds();
		return fields;
	}
	
	/**
	 * Returns {listTop, mapFilters}, or null if any exception occurs. listTop starts with a -1
	 * "region" entry followed by the top categories (parent 0). mapFilters maps each top type id
	 * to its children, which may be null.
	 */
	public Object[] getFilterData(int typeId){
		Object[] objs = null;
		try{
			List<QueryParamVO> listTop = new ArrayList<QueryParamVO>();
			Map<Integer, List<QueryParamVO>> mapFilters = new HashMap<Integer, List<QueryParamVO>>();
			listTop.add(new QueryParamVO(-1, "地区"));
			List<QueryParamVO> listTopCategories = listCategories(typeId, 0);
			if(listTopCategories != null){
				listTop.addAll(listTopCategories);
			}
			if(!CommonUtils.isListEmpty(listTop)){
				for(QueryParamVO item : listTop){
					List<QueryParamVO> listItem = listCategories(typeId, item.getType());
					mapFilters.put(item.getType(), listItem);
				}
			}else{
				listTop = new ArrayList<QueryParamVO>();
			}
			ArrayList<SearchVO> provinceList = CommonUtils.loadProvinces(context, -1);
			List<QueryParamVO> listQuery = new ArrayList<QueryParamVO>();
			if(!CommonUtils.isListEmpty(provinceList)){
				for(SearchVO vo : provinceList){
					// The province's pageIndex becomes the id and its keyword the label.
					QueryParamVO query = new QueryParamVO(vo.getPageIndex(), vo.getKeyword(), -1, -1);
					listQuery.add(query);
				}
			}
			// Replaces the entry the loop stored for -1 with the province list.
			mapFilters.put(-1, listQuery);
			objs = new Object[]{listTop, mapFilters};
		}catch(Exception e){
			e.printStackTrace();
		}
		return objs;
	}
	
	/**
	 * Returns null when there is no history for the type.
	 */
	public List<String> getSearchHistory(int typeId) {
		List<CategoryHistory> list = categoryDao.getNamesByType(typeId);
		List<String> listName = null;
		if(!CommonUtils.isListEmpty(list)){
			listName = new ArrayList<String>();
			for(CategoryHistory item : list){
				listName.add(item.getName());
			}
		}
		return listName;
	}
	
	public void deleteSearchHistory(int typeId) {
		categoryDao.deleteByType(typeId);
	}
	
	public String getProductDesc(int itemId) throws JSONException{
		return mallRO.getProductDetail(itemId, userDao.getToken());
	}
	
	public PlaceVO getProductDetail(int itemId) throws JSONException{
		ShopInfo2 item = mallRO.getContactDetail(itemId, userDao.getToken());
		PlaceVO vo = new PlaceVO();
		vo.setName(item.getLogo());
		vo.setAddress(item.getName());
		vo.setCity(item.getTel());
		vo.setDistrict(item.getAddress());
		vo.setPhone(item.getImgMapUrl());
		vo.setLatitude(item.getLongitude());
		vo.setLongitude(item.getLatitude());
		
		// items is only set when the shop has contacts; otherwise it stays as PlaceVO left it.
		if(!CommonUtils.isListEmpty(item.getContacts())){
			vo.setItems(new ArrayList<ContactVO>());
			for(ShopInfo2.ShopContact cont : item.getContacts()){
				vo.getItems().add(new ContactVO(cont.getContactName(), cont.getMobile()));
			}
		}
		
		if(!CommonUtils.isNullOrEmpty(vo.getDistrict())){
			// A '^' in the district text marks a line break.
			vo.setDistrict(vo.getDistrict().replace("^", "\n"));
		}
		if(!CommonUtils.isNullOrEmpty(vo.getAddress())){
			// In the address, '^' is removed outright rather than turned into a line break.
			vo.setAddress(vo.getAddress().replace("^", ""));
		}
		
		return vo;
	}
	
}
