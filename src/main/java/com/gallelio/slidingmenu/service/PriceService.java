/*
 * Turns price, search-history and contact data from the remote PriceRO client and the local
 * RegionDao into view objects for the UI, using the session token and settings store inherited
 * from DataService. The paged price calls send pageSize in one of two count slots and 0 in the
 * other, depending on the direction asked for. refreshPrices stores the three series and the three
 * leading header values locally, and loadCachedPrices reads them back into the same six-slot
 * layout. getPriceSummary caches the current zone values in settings, which getPriceList and
 * getPriceFromCache later read.
 */
package com.gallelio.slidingmenu.service;

import android.content.Context;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.RegionDao;
import com.gallelio.slidingmenu.dao.entity.ProductSpec;
import com.gallelio.slidingmenu.dao.entity.SearchRecord;
import com.gallelio.slidingmenu.dao.entity.Transaction;
import com.gallelio.slidingmenu.remote.PriceRO;
import com.gallelio.slidingmenu.remote.model.AvgRecord;
import com.gallelio.slidingmenu.remote.model.Contact;
import com.gallelio.slidingmenu.remote.model.Offer;
import com.gallelio.slidingmenu.remote.model.ZoneSample;
import com.gallelio.slidingmenu.ui.vo.AreaVO;
import com.gallelio.slidingmenu.ui.vo.BookVO;
import com.gallelio.slidingmenu.ui.vo.ContactEntry;
import com.gallelio.slidingmenu.ui.vo.LocationFixVO;
import com.gallelio.slidingmenu.ui.vo.ProductVO2;
import com.gallelio.slidingmenu.ui.vo.SearchVO;
import com.gallelio.slidingmenu.ui.vo.TimestampedScoreVO;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PriceService extends DataService {

	private PriceRO priceRO;
	/**
	 * All local data goes through this one DAO: search records, the saved city and the cached
	 * price points.
	 */
	private RegionDao searchDao;

	public PriceService(Context context) {
		super(context);
		priceRO = new PriceRO(context);
		searchDao = new RegionDao(context);
	}
	
	/**
	 * Maps a five-slot remote result into the shape the UI uses. Slots 3 and 4 hold lists of
	 * AvgRecord, and each record becomes a TimestampedScoreVO with its time and average. An empty
	 * remote list gives an empty list, not null. When CommonUtils.isArrayEmpty reports the raw
	 * array empty, the method returns null.
	 */
	private Object[] convertResult(Object[] rawArray){
		Object[] result=null;
		if(!CommonUtils.isArrayEmpty(rawArray)){
			result=new Object[5];
			List<TimestampedScoreVO> nZList=new ArrayList<TimestampedScoreVO>();
			@SuppressWarnings("unchecked")
			List<AvgRecord> nZRemote=(List<AvgRecord>)rawArray[3];
			if(!CommonUtils.isListEmpty(nZRemote)){
				for(AvgRecord zone:nZRemote){
					nZList.add(new TimestampedScoreVO(zone.getTime(),zone
							.getAvg()));
				}
			}
			List<TimestampedScoreVO> wZList=new ArrayList<TimestampedScoreVO>();
			@SuppressWarnings("unchecked")
			List<AvgRecord> wZRemote=(List<AvgRecord>)rawArray[4];
			if(!CommonUtils.isListEmpty(wZRemote)){
				for(AvgRecord zone:wZRemote){
					wZList.add(new TimestampedScoreVO(zone.getTime(),zone
							.getAvg()));
				}
			}
			// Slots 0-2 are copied without a cast, so callers get whatever types the remote client
			// put there.
			result[0]=rawArray[0];
			result[1]=rawArray[1];
			result[2]=rawArray[2];
			result[3]=nZList;
			result[4]=wZList;
		}
		return result;
	}
	
	/**
	 * Looks the record up by the id's decimal string with the flag true, while findSearchByName
	 * passes a name with false. A miss still returns a blank SearchVO, never null.
	 */
	public SearchVO getSearchById(int id){
		SearchRecord search=searchDao.getRegionByCode(String.valueOf(id), true);
		SearchVO vo=new SearchVO();
		if(search!=null){
			vo.setKeyword(search.getKeyword());
			vo.setPageIndex(search.getId());
		}
		return vo;
	}
	
	/**
	 * forward puts productId in the cityId slot of getPriceDetail and 0 in the countyId slot; backward
	 * does the reverse.
	 */
	public List<ProductVO2> getPriceList(long priceTime,int productId,boolean forward,int pageSize,int zone) throws JSONException{
		// The second argument is always 0. For example, forward with productId 7 sends (priceTime,
		// 0, 7, 0, ...), and backward sends (priceTime, 0, 0, 7, ...).
		List<Offer> priceList=priceRO.getPriceDetail(priceTime,0,forward?productId:0,forward?0:productId,
				pageSize,zone,userDao.getToken());
		
		List<ProductVO2> resultList=new ArrayList<ProductVO2>();
		
		// The zone value is first taken from the cached settings for the matching breed type. A
		// zone that matches none of NEI, WAI or TU leaves it null.
		String zoneValue=null;
		//zone value
		if(zone==BonConstants.BreedType.NEI.getValue()){
			zoneValue=settingsDao.getNeiPrice();
		}else if(zone==BonConstants.BreedType.WAI.getValue()){
			zoneValue=settingsDao.getWaiPrice();
		}else if(zone==BonConstants.BreedType.TU.getValue()){
			zoneValue=settingsDao.getTuPrice();
		}
		
		// The server's current sample is fetched only when nothing is cached, and only the field
		// for the requested zone is used.
		if(CommonUtils.isNullOrEmpty(zoneValue)){
			ZoneSample zs=priceRO.getCurrentPrice(productId, userDao.getToken());
			if(zone==BonConstants.BreedType.NEI.getValue()){
				zoneValue=String.valueOf(zs.getInner());
			}else if(zone==BonConstants.BreedType.WAI.getValue()){
				zoneValue=String.valueOf(zs.getOuter());
			}else if(zone==BonConstants.BreedType.TU.getValue()){
				zoneValue=String.valueOf(zs.getPicture());
			}
		}
		
		DecimalFormat df=new DecimalFormat("#.##");
		// The pattern "#.##" keeps at most two decimals and drops trailing zeros, so 3.10 becomes
		// "3.1". A value that cannot be parsed throws out of this method before any offers are
		// converted.
		String formatedStr=df.format(Double.parseDouble(zoneValue));
		
		// Each Offer becomes one ProductVO2, in server order. A null or empty list returns an
		// empty list.
		if(!CommonUtils.isListEmpty(priceList)&&priceList.size()>0){
			for(int i=0;i<priceList.size();i++){
				ProductVO2 product=new ProductVO2();
				Offer offer=priceList.get(i);
				product.setMaterial(offer.getNameNike());
				product.setPrice(offer.getPrice());
				product.setOrigin(offer.getTime());
				product.setDescription(offer.getRecordCount());
				product.setBrand(offer.getId());
				product.setColor(offer.getUserId());
				product.setModel(offer.getOptionId());
				product.setCategory(offer.getDesc());
				resultList.add(product);
			}
		}
		return resultList;
	}
	
	/**
	 * Converts every record of the given type for the country and province pair. modelType is set
	 * directly on the public field, and a null from the DAO gives an empty list.
	 */
	public List<SearchVO> findSearches(SearchVO.SearchModelType type, String countryId,
			String provinceId) {
		List<SearchRecord> searches = searchDao.getRegions(type, countryId,
				provinceId);

		List<SearchVO> result = new ArrayList<SearchVO>();

		if (searches != null && searches.size() > 0) {
			for (int i = 0; i < searches.size(); i++) {
				SearchRecord search = searches.get(i);
				SearchVO vo = new SearchVO();
				vo.setRegion(search.getLabel());
				vo.setKeyword(search.getKeyword());
				vo.setPageIndex(search.getId());
				vo.modelType = search.getSearchType();
				result.add(vo);
			}
		}
		return result;
	}

	/**
	 * Sends the entry's five fields and the session token to addPrice. Nothing is returned or
	 * cached.
	 */
	public void submitPriceRequest(ContactEntry entry) throws JSONException {
		priceRO.addPrice(entry.getLabel(), entry.getDetail(), entry.getCount(), entry.getIconUrl(), entry.getAction(), userDao.getToken());
	}

	/**
	 * Saves the area as a ProductSpec whose third argument is the constant 1, and a null area is
	 * ignored. getCurrentUser reads this record back.
	 */
	public void saveCurrentUser(AreaVO currentUser) {
		if (currentUser != null) {
			ProductSpec profile = new ProductSpec(
					currentUser.getId(), currentUser.getName(), 1);
			searchDao.saveQueryCity(profile);
		}
	}

	/**
	 * Returns whatever addTopDown reports for these credentials under the current token.
	 */
	public boolean login(String username, String password,String spiderPhone) throws JSONException {		
		return priceRO.addTopDown(username, password, spiderPhone, userDao.getToken());
	}

	/**
	 * The first count argument is always 0, followed by two direction slots. For example, backward
	 * with pageSize 20 sends (20, 0), and forward sends (0, 20). The five-slot reply then goes
	 * through convertResult.
	 */
	public Object[] fetchPrices(int priceId, int pageSize,
			boolean backward, long timestamp) throws JSONException {
		Object[] rawArray=priceRO.getPriceYear(priceId, timestamp, 0, backward?pageSize:0, 
				backward?0:pageSize, userDao.getToken());
		return convertResult(rawArray);
	}

	/**
	 * Same paging and conversion as fetchPrices, but it calls the monthly endpoint and also passes
	 * type.
	 */
	public Object[] fetchPricesByType(int priceId, int pageSize,
			boolean backward, long timestamp, int type) throws JSONException {
		Object[] rawArray=priceRO.getPriceMonth(priceId, timestamp, 0, backward?pageSize:0, 
				backward?0:pageSize, type, userDao.getToken());
		return convertResult(rawArray);
	}
	
	/**
	 * Same as fetchPrices, but it calls the weekly endpoint and sends flag as 1 or 0.
	 */
	public Object[] fetchPricesWithFlag(int priceId, int pageSize,
			boolean backward, long timestamp,boolean flag) throws JSONException {
		Object[] rawArray=priceRO.getPriceWeek(priceId, timestamp, 0, backward?pageSize:0, 
				backward?0:pageSize, flag?1:0, userDao.getToken());
		return convertResult(rawArray);
	}

	/**
	 * Fetches week data up to the current time and, unlike refreshPricesLight, saves it. Header
	 * slots 0-2 go to settings, and each of the three series goes to the cache as Transactions
	 * tagged 1, 2 and 3 for nei, wai and tu.
	 */
	public Object[] refreshPrices(int pageSize, boolean retrieveForward, int productId) throws JSONException {
		Object[] result=null;
		Object[] rawArray=priceRO.getWeekPrices(0,
				retrieveForward?pageSize:0, retrieveForward?0:pageSize, productId, System.currentTimeMillis(), userDao.getToken());
		if(!CommonUtils.isArrayEmpty(rawArray)){
			// These casts require slots 0-2 to be Integer. Any other type throws
			// ClassCastException before anything is saved.
			settingsDao.setVPValues((Integer)rawArray[0], (Integer)rawArray[1], (Integer)rawArray[2]);
			List<AvgRecord> nZRemote=(List<AvgRecord>)rawArray[3];
			List<AvgRecord> wZRemote=(List<AvgRecord>)rawArray[4];
			List<AvgRecord> tZRemote=(List<AvgRecord>)rawArray[5];
			// A series stays null rather than empty when its remote list is empty. The cache then
			// receives null in that slot, and the result does too.
			List<TimestampedScoreVO> nZList=null;
			List<Transaction> nZTranList=null;
			List<TimestampedScoreVO> wZList=null;
			List<Transaction> wZTranList=null;
			List<TimestampedScoreVO> tZList=null;
			List<Transaction> tZTranList=null;
			//nei
			if(!CommonUtils.isListEmpty(nZRemote)){
				nZList=new ArrayList<TimestampedScoreVO>();
				nZTranList=new ArrayList<Transaction>();
				for(AvgRecord zone:nZRemote){
					nZList.add(new TimestampedScoreVO(zone.getTime(),zone
							.getAvg()));
					// The record's time goes into the Transaction's first field. loadCachedPrices
					// reads it back through getId, so the two methods must keep the same field
					// order.
					nZTranList.add(new Transaction(zone.getTime(), zone
							.getAvg(), 1));
				}
			}
			
			//wai
			if(!CommonUtils.isListEmpty(wZRemote)){
				wZList=new ArrayList<TimestampedScoreVO>();
				wZTranList=new ArrayList<Transaction>();
				for(AvgRecord zone:wZRemote){
					wZList.add(new TimestampedScoreVO(zone.getTime(),zone
							.getAvg()));
					wZTranList.add(new Transaction(zone.getTime(), zone
							.getAvg(), 2));
				}
			}
			
			//tu
			if(!CommonUtils.isListEmpty(tZRemote)){
				tZList=new ArrayList<TimestampedScoreVO>();
				tZTranList=new ArrayList<Transaction>();
				for(AvgRecord zone:tZRemote){
					tZList.add(new TimestampedScoreVO(zone.getTime(),zone
							.getAvg()));
					tZTranList.add(new Transaction(zone.getTime(), zone
							.getAvg(), 3));
				}
			}
			
			//save to cache
			searchDao.savePricePoints(new Object[]{
					nZTranList,wZTranList,tZTranList});
			
			// The layout is header slots 0-2 followed by the nei, wai and tu lists in slots 3-5.
			// refreshPricesLight and loadCachedPrices return the same layout.
			result=new Object[6];
			result[0]=rawArray[0];
			result[1]=rawArray[1];
			result[2]=rawArray[2];
			result[3]=nZList;
			result[4]=wZList;
			result[5]=tZList;
		}
		return result;
	}

	/**
	 * Returns null when the server gives no sample or the JSON cannot be parsed, and the exception
	 * is printed, not thrown. On success the three values are also written to settings as strings.
	 */
	public LocationFixVO getPriceSummary(int productId) {
		LocationFixVO vo = null;
		try {
			ZoneSample zone = priceRO.getCurrentPrice(productId, userDao.getToken());
			if (zone != null) {
				vo = new LocationFixVO();
				vo.setNeiValue(zone.getInner());
				vo.setWaiValue(zone.getOuter());
				vo.setTuValue(zone.getPicture());
				vo.setDate(zone.getTime());

				// cache zone values
				settingsDao.setNeiPrice(String.valueOf(zone.getInner()));
				settingsDao.setWaiPrice(String.valueOf(zone.getOuter()));
				settingsDao.setTuPrice(String.valueOf(zone.getPicture()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return vo;
	}

	/**
	 * Looks the record up by name with the flag false. A miss returns an AreaVO with its default
	 * fields.
	 */
	public AreaVO findSearchByName(String fullName) {
		SearchRecord result = searchDao.getRegionByCode(fullName, false);
		AreaVO area = new AreaVO();
		if (result != null) {
			area.setName(result.getKeyword());
			area.setId(result.getId());
		}
		return area;
	}

	/**
	 * Returns the DAO's hasOperate result for this name, id string and model type.
	 */
	public boolean updateSearch(String name, String searchIds,String modelType) {
		return searchDao.hasOperate(name, searchIds, modelType);
	}

	/**
	 * Makes the same request and builds the same six-slot result as refreshPrices, but writes
	 * nothing to settings or the cache.
	 */
	public Object[] refreshPricesLight(int pageSize, boolean retrieveForward, int productId) throws JSONException {
		Object[] result=null;
		Object[] rawArray=priceRO.getWeekPrices(0,
				retrieveForward?pageSize:0, retrieveForward?0:pageSize, productId, System.currentTimeMillis(), userDao.getToken());
		if(!CommonUtils.isArrayEmpty(rawArray)){
			List<AvgRecord> nZRemote=(List<AvgRecord>)rawArray[3];
			List<AvgRecord> wZRemote=(List<AvgRecord>)rawArray[4];
			List<AvgRecord> tZRemote=(List<AvgRecord>)rawArray[5];
			List<TimestampedScoreVO> nZList=null;
			List<TimestampedScoreVO> wZList=null;
			List<TimestampedScoreVO> tZList=null;
			//nei
			if(!CommonUtils.isListEmpty(nZRemote)){
				nZList=new ArrayList<TimestampedScoreVO>();
				for(AvgRecord zone:nZRemote){
					nZList.add(new TimestampedScoreVO(zone.getTime(),zone
							.getAvg()));
				}
			}
			
			//wai
			if(!CommonUtils.isListEmpty(wZRemote)){
				wZList=new ArrayList<TimestampedScoreVO>();
				for(AvgRecord zone:wZRemote){
					wZList.add(new TimestampedScoreVO(zone.getTime(),zone
							.getAvg()));
				}
			}
			
			//tu
			if(!CommonUtils.isListEmpty(tZRemote)){
				tZList=new ArrayList<TimestampedScoreVO>();
				for(AvgRecord zone:tZRemote){
					tZList.add(new TimestampedScoreVO(zone.getTime(),zone
							.getAvg()));
				}
			}
			
			result=new Object[6];
			result[0]=rawArray[0];
			result[1]=rawArray[1];
			result[2]=rawArray[2];
			result[3]=nZList;
			result[4]=wZList;
			result[5]=tZList;
		}
		return result;
	}

	/**
	 * Returns null when no city was saved. Otherwise it builds an AreaVO from the stored id and
	 * label with the flag true.
	 */
	public AreaVO getCurrentUser() {
		ProductSpec user = searchDao.getQueryCity();
		return user==null?null:
			new AreaVO(user.getId(), user.getLabel(),true);
	}

	/**
	 * Returns null, not an empty list, when nothing matches the keyword.
	 */
	public List<SearchVO> searchByKeyword(String keyword) {
		List<SearchVO> area = null;
		List<SearchRecord> searches = searchDao.searchRegionsByName(keyword);
		if (!CommonUtils.isListEmpty(searches)) {
			area = new ArrayList<SearchVO>();
			for (SearchRecord search : searches) {
				area.add(new SearchVO(search.getId(), search
						.getKeyword(), search.getLabel()));
			}
		}
		return area;
	}

	/**
	 * Returns the DAO's insertOperate result for this name, id string and model type.
	 */
	public boolean deleteSearch(String name, String searchIds, String modelType) {
		return searchDao.insertOperate(name, searchIds, modelType);
	}

	/**
	 * Always returns a BookVO. Its fields stay unset when the server returns no contact.
	 */
	public BookVO getPriceDetail(String priceId) throws JSONException {
		Contact contact=priceRO.getPriceUser(priceId, userDao.getToken());
		BookVO book=new BookVO();
		if(contact!=null){
			book.setTitle(contact.getOptionId());
			book.setIsbn(contact.getUserNumber());
			book.setAuthor(contact.getNameNike());
			book.setPages(contact.getRecordCount());
			book.setEdition(contact.getValidCount());
			book.setLanguage(contact.getCompanyDuty());
			book.setFormat(contact.getCompanyName());
			book.setCover(contact.getMobile());
			book.setPublisher(contact.getAddress());
		}
		return book;
	}

	/**
	 * Rebuilds the refreshPrices result from local storage. The series come from the cached
	 * Transactions, converted back through getId and getAmount, and slots 0-2 come from the values
	 * setVPValues stored.
	 */
	public Object[] loadCachedPrices() {
		Object[] result=null;
		Object[] rawArray=searchDao.getPricePoints();
		if(!CommonUtils.isArrayEmpty(rawArray)){
			List<TimestampedScoreVO> nZList=null;
			List<Transaction> nZTranList=(List<Transaction>)rawArray[0];
			List<TimestampedScoreVO> wZList=null;
			List<Transaction> wZTranList=(List<Transaction>)rawArray[1];
			List<TimestampedScoreVO> tZList=null;
			List<Transaction> tZTranList=(List<Transaction>)rawArray[2];
			//nei
			if(!CommonUtils.isListEmpty(nZTranList)){
				nZList=new ArrayList<TimestampedScoreVO>();
				for(Transaction zone:nZTranList){
					nZList.add(new TimestampedScoreVO(zone.getId(),zone
							.getAmount()));
				}
			}
			
			//wai
			if(!CommonUtils.isListEmpty(wZTranList)){
				wZList=new ArrayList<TimestampedScoreVO>();
				for(Transaction zone:wZTranList){
					wZList.add(new TimestampedScoreVO(zone.getId(),zone
							.getAmount()));
				}
			}
			
			//tu
			if(!CommonUtils.isListEmpty(tZTranList)){
				tZList=new ArrayList<TimestampedScoreVO>();
				for(Transaction zone:tZTranList){
					tZList.add(new TimestampedScoreVO(zone.getId(),zone
							.getAmount()));
				}
			}
			
			//load config
			int[] timestamps=settingsDao.getVPValues();
			
			//assemble
			result=new Object[6];
			// Indexing up to 2 requires getVPValues to return at least three entries. The ints are
			// boxed to Integer, matching what refreshPrices returns.
			result[0]=timestamps[0];
			result[1]=timestamps[1];
			result[2]=timestamps[2];
			result[3]=nZList;
			result[4]=wZList;
			result[5]=tZList;
		}
		return result;
	}
	
	/**
	 * Reads the three zone strings that getPriceSummary writes. If any is missing or not numeric,
	 * parsing throws.
	 */
	public LocationFixVO getPriceFromCache(){
		LocationFixVO vo=new LocationFixVO();
		vo.setNeiValue(Double.parseDouble(settingsDao.getNeiPrice()));
		vo.setWaiValue(Double.parseDouble(settingsDao.getWaiPrice()));
		vo.setTuValue(Double.parseDouble(settingsDao.getTuPrice()));
		return vo;
	}

	/**
	 * Returns the string that getShareUrl gives for the current token.
	 */
	public String getPriceTimestamp() throws JSONException {
		return priceRO.getShareUrl(userDao.getToken());
	}
}
