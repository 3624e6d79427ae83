/*
 * Exhibition client calls for a paged list and a single detail record, both fetched from the MARIO
 * HTTP base with the token added through buildTokenParams. Replies that are empty, or that carry a
 * status other than 1, raise AppException. The list call parses two arrays and sorts the main
 * entries by start time with ExhibitionOrderComparator. It can then place a synthetic entry
 * holding all slide items at the front.
 */
package com.gallelio.slidingmenu.remote;

import android.content.Context;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.exception.AppException;
import com.gallelio.slidingmenu.remote.model.ExhibitionInfo;
import com.velrilin.main.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展会相关接口
 * 
 */
public class ExhibitionRO extends BaseRO {

	public ExhibitionRO(Context context) {
		super(context);
	}

	/**
	 * 查看展会列表
	 * 
	 * @param pageSize
	 * @param pageIndex
	 * @param hideSlideShow
	 * @param token
	 * @return List
	 * @throws JSONException
	 */

	public List<ExhibitionInfo> listExhibitions(int pageSize, int pageIndex, boolean hideSlideShow, String token) throws JSONException {

		// The URL carries only paging. hideSlideShow is not sent to the server but applied locally
		// after parsing.
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteExhibitionURL.GET_EXHIBITION_LIST.getURL()
				+ "?limit=" + pageSize
				+ "&pageIndex=" + pageIndex;

		Map<String, String> paramsMap = buildTokenParams("token", token);
		String result = request(url, paramsMap);

		if (CommonUtils.isNullOrEmpty(result)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		
		JSONObject json = new JSONObject(result);
		
		if(json.getInt("status") != 1){
			throw new AppException(json.getInt("errorCode"));
		}
		
		List<ExhibitionInfo> exhibitions = null;
		// Both "allList" and "slideList" must be present, because getJSONArray throws
		// JSONException on a missing key.
		JSONArray tempArray = json.getJSONArray("allList");
		JSONArray slideShow = json.getJSONArray("slideList");
		ArrayList<ExhibitionInfo> slides = new ArrayList<ExhibitionInfo>();
		ExhibitionInfo temp;
		if(slideShow!=null&&slideShow.length()>0){
			for (int i = 0; i < slideShow.length(); i++) {
				temp = new ExhibitionInfo();
				temp.parse(slideShow.getJSONObject(i));
				slides.add(temp);
			}
		}
		// Only the regular entries are sorted; slides keep the order the server sent.
		if (tempArray!=null&&tempArray.length()>0) {
			exhibitions = new ArrayList<ExhibitionInfo>();
			for (int i = 0; i < tempArray.length(); i++) {
				temp = new ExhibitionInfo();
				temp.parse(tempArray.getJSONObject(i));
				exhibitions.add(temp);
			}
			ExhibitionOrderComparator comp = new ExhibitionOrderComparator();
			Collections.sort(exhibitions, comp);
		}
		// When slides exist and are not hidden, one extra entry wraps them as children with top
		// set to 1. It is inserted at index 0 after sorting, so it stays first. For example, 3
		// regular entries and 2 slides give 4 items, the first of which holds the 2 slides.
		if(!CommonUtils.isListEmpty(slides) && !hideSlideShow){
			if (exhibitions == null) {
				exhibitions = new ArrayList<ExhibitionInfo>();
			}
			temp = new ExhibitionInfo();
			temp.setChildren(slides);
			temp.setTop(1);
			exhibitions.add(0,temp);
		}
		
		// Returns null when allList is empty and no slide entry was added, for example when
		// slideList is empty or hideSlideShow is true.
		return exhibitions;
	}
	
	/**
	 * 查看展会详情
	 * 
	 * @param eid
	 * @param token
	 * @return ExhibitionInfo
	 * @throws JSONException
	 */
	public ExhibitionInfo getExhibitionDetail(String eid, String token)
			throws JSONException {

		// eid is concatenated into the query without encoding.
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteExhibitionURL.GET_EXHIBITION_DETAILS.getURL()
				+ "?exhibitionId=" + eid;

		Map<String, String> paramsMap = buildTokenParams("token", token);
		String result = request(url, paramsMap);

		if (CommonUtils.isNullOrEmpty(result)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		
		JSONObject json = new JSONObject(result);
		
		if(json.getInt("status") != 1){
			throw new AppException(json.getInt("errorCode"));
		}
		
		ExhibitionInfo exhibition = null;
		// The detail fields sit at the top level of the reply, so the whole object is parsed.
		JSONObject tempObject = json;
		exhibition = new ExhibitionInfo();
		exhibition.parse(tempObject);

		return exhibition;
	}
	
	/**
	 * Orders entries by getStartTime, ascending. Equal times compare as 0, and because
	 * Collections.sort is stable those entries keep their parsed order. The casts throw
	 * ClassCastException for anything other than ExhibitionInfo.
	 */
	public class ExhibitionOrderComparator implements Comparator {

		public int compareOrder(ExhibitionInfo info0, ExhibitionInfo info1) {
			
			return info0.getStartTime() > info1.getStartTime() ? 1 : (info0.getStartTime() < info1.getStartTime() ? -1 :0);
		}

		@Override
		public int compare(Object arg0, Object arg1) {
			return compareOrder((ExhibitionInfo) arg0, (ExhibitionInfo) arg1);
		}

	}
	
	// ----------------------接口常量枚举------------------------------------------------
	public static enum RemoteExhibitionURL {
		
		/**
		 * Each path is "exhibition/" followed by the constant's name; for example,
		 * GET_EXHIBITION_DETAILS gives "exhibition/intro".
		 */
		RECOMMEND("exhibitionRecommend"), GET_EXHIBITION_LIST("list"), GET_EXHIBITION_DETAILS("intro"), GET_EXHIBITOR_LIST("exhibitorList"),
		GET_EXHIBITION_MAP("map"), GET_EXHIBITOR_DETAIL("exhibitorDetail"), GET_HALL_LIST("hallList");

		private String uri;

		private RemoteExhibitionURL(String url) {
			uri =  "exhibition" + "/" + url;
		}

		public String getURL() {
			return uri;
		}
	}
}
