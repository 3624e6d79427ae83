/*
 * Feed-mall client calls that fetch feed lists, child branches and single detail records from the
 * MARIO HTTP base. Each method builds a query-string URL from a RemoteFeedMallUrl path, attaches
 * the token through buildTokenParams and calls the inherited request. A null or empty body, or any
 * status other than 1, raises AppException. Detail calls parse the nested "pigDetail" object, and
 * list calls parse the "list" array, all through the models' parse method. The paged list returns
 * null on an empty array, while the child list returns an empty list.
 */
package com.gallelio.slidingmenu.remote;

import android.content.Context;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.exception.AppException;
import com.gallelio.slidingmenu.remote.model.ShopDetail2;
import com.gallelio.slidingmenu.remote.model.ShopProfile2;
import com.gallelio.slidingmenu.remote.model.ShopSummary2;
import com.velrilin.main.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedMallRO extends MallRO{

	public FeedMallRO(Context context) {
		super(context);
	}
	
	/**
	 * Fetches one feed's detail as a ShopDetail2, with factoryId sent as feedId. The record is
	 * read from "pigDetail", and its absence throws JSONException rather than yielding null.
	 */
	public ShopDetail2 getUpdateTime(int factoryId, String token) throws JSONException {
		
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteFeedMallUrl.GET_DETAIL.getURL() + "?feedId="
				+ factoryId;
		Map<String, String> params = buildTokenParams("token", token);
		String result = request(url, params);

		if (CommonUtils.isNullOrEmpty(result)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}

		JSONObject json = new JSONObject(result);
		
		if(json.getInt("status") != 1) {
			throw new AppException(json.getInt("errorCode"));
		}

		ShopDetail2 factory = null;
		JSONObject temp = null;
			temp = json.getJSONObject("pigDetail");
			factory = new ShopDetail2();
			factory.parse(temp);

		return factory;
	}
	
	/**
	 * Paged feed listing, filtered by the name key, sort, days and cid; pageSize is sent as limit.
	 */
	public List<ShopSummary2> listFeeds(int days, int sort, int cid, String key,
			int pageSize, int pageIndex, String token)throws JSONException {
		// A non-empty key is URL-encoded as UTF-8, and a null or empty key becomes "" so that
		// "name=" is still present.
		if (!CommonUtils.isNullOrEmpty(key)) {
			try {
				key = URLEncoder.encode(key, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// Every Java platform must support UTF-8, so this branch is not expected to run.
				e.printStackTrace();
			}
		} else {
			key = "";
		}
		// A zero sort or days still sends the parameter, with an empty value; e.g. sort=3, days=0
		// gives "parameter2=3&parameter1=". cid is always sent, even when 0.
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP) + RemoteFeedMallUrl.LIST_FACTORY.getURL()
				+ "?" + "name" + "=" + key + "&" + "parameter2" + "="
				+ (sort != 0 ? String.valueOf(sort) : "") + "&" + "parameter1"
				+ "=" + (days != 0 ? String.valueOf(days) : "") + "&" + "codeId"
				+ "=" + String.valueOf(cid) + "&" + "limit" + "="
				+ pageSize + "&" + "pageIndex" + "=" + pageIndex;

		Map<String, String> params = buildTokenParams("token", token);
		String result = request(url, params);

		if (CommonUtils.isNullOrEmpty(result)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}

		JSONObject json = new JSONObject(result);
		
		if(json.getInt("status") != 1) {
			throw new AppException(json.getInt("errorCode"));
		}

		// factorys is created only when the array has entries, so an empty "list" returns null and
		// callers must check for it.
		List<ShopSummary2> factorys = null;
		JSONArray temp = json.getJSONArray("list");
		ShopSummary2 factory;
		if (!CommonUtils.isJsonArrayEmpty(temp)) {
			factorys = new ArrayList<ShopSummary2>();
			for (int i = 0; i < temp.length(); i++) {
				factory = new ShopSummary2();
				factory.parse(temp.getJSONObject(i));
				factorys.add(factory);
			}
		}
		
		return factorys;
	}
	
	/**
	 * deviceId is sent as feedId against the non-VIP detail path, and the result is parsed as
	 * ShopProfile2.
	 */
	public ShopProfile2 getNormalFeedDetail(int deviceId, String token)throws JSONException {
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteFeedMallUrl.GET_NOMAL_FACTORY_DETAIL.getURL() + "?feedId="
				+ deviceId;
		Map<String, String> params = buildTokenParams("token", token);
		String result = request(url, params);

		if (CommonUtils.isNullOrEmpty(result)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		
		JSONObject json = new JSONObject(result);
		
		if(json.getInt("status") != 1) {
			throw new AppException(json.getInt("errorCode"));
		}

		ShopProfile2 factory = null;
		JSONObject temp = null;
			temp = json.getJSONObject("pigDetail");
			factory = new ShopProfile2();
			factory.parse(temp);

		return factory;
	}
	
	/**
	 * Lists the branches under parentId. The result is never null and is empty when "list" has no
	 * entries; a missing "list" key throws JSONException.
	 */
	public List<ShopSummary2> listChildFeeds(int parentId, String token) throws JSONException {
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteFeedMallUrl.GET_CHILD_FACTORY.getURL() + "?parentId="
				+ parentId;
		Map<String, String> params = buildTokenParams("token", token);
		String result = request(url, params);

		if (CommonUtils.isNullOrEmpty(result)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}

		JSONObject json = new JSONObject(result);
		
		if(json.getInt("status") != 1) {
			throw new AppException(json.getInt("errorCode"));
		}
		
		List<ShopSummary2> factorys = new ArrayList<ShopSummary2>();
		JSONArray array = json.getJSONArray("list");
		ShopSummary2 factory;
		for (int i = 0; i < array.length(); i++) {
			factory = new ShopSummary2();
			factory.parse(array.getJSONObject(i));
			factorys.add(factory);
		}
		
		return factorys;
	}
	
	/**
	 * Each path is "MallFeed/" followed by the constant's name. The NAMESPACE field initializer
	 * runs before the constructor body, so for example GET_CHILD_FACTORY resolves to
	 * "MallFeed/queryFeedBranch".
	 */
	public static enum RemoteFeedMallUrl {

		LIST_FACTORY("queryFeedList"), GET_DETAIL("feedDetail"),
		GET_CHILD_FACTORY("queryFeedBranch"),
		GET_NOMAL_FACTORY_DETAIL("feedDetailNoVip");

		private String NAMESPACE = "MallFeed";

		private String url;

		private RemoteFeedMallUrl(String s) {
			url = NAMESPACE + "/" + s;
		}

		public String getURL() {
			return url;
		}
	}

}
