/*
 * Wraps the server's mallCommon endpoints and one logo endpoint. Each method builds a URL from
 * getBaseUrl for the MARIO server plus a path, then appends the query parameters by plain
 * concatenation, escaping only companyName. Most calls add the token through buildTokenParams, but
 * getUpdateTime and getCategoryList send no params at all. Each JSON reply treats status 1 as
 * success; most methods throw an AppException with the server's errorCode otherwise. getUpdateTime
 * instead falls back to a fixed value.
 */
package com.gallelio.slidingmenu.remote;

import android.content.Context;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.exception.AppException;
import com.gallelio.slidingmenu.remote.model.LinkInfo;
import com.gallelio.slidingmenu.remote.model.Product;
import com.gallelio.slidingmenu.remote.model.ShopInfo2;
import com.gallelio.slidingmenu.remote.model.TypeInfo;
import com.velrilin.main.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallRO extends BaseRO {

	public MallRO(Context context) {
		super(context);
	}

	/**
	 * Paths under the mallCommon namespace; for example, HTML resolves to
	 * "mallCommon/queryPigDetailType".
	 */
	public enum RemoteMallUrl {
		LIST_CATEGORY("getCategoryList"), // 获取分类列表
		GET_UPDATE_TIME("getUpdateTime"), // 获取数据最后更新时间
		GET_PRODUCT_LIST("queryProductList"), // 获取猪圈产品信息
		GET_PRODUCT_DETAIL("getProductDetail"), // 获取猪圈产品图文信息
		GET_CONTACT_DETAIL("queryPigContactDetail"), // 获取猪圈联系方式信息
		HTML("queryPigDetailType"), // 获取猪圈图文信息
		ADD_RECORD_NUMBER("mallUpdateItem"), // 记录点击次数
		GET_DATA_BY_NAME("getSimpleMallEnterpriseInfo"); // 根据企业名称获取猪场信息

		/**
		 * Set by its initializer before the constructor body runs, so the constructor can prefix
		 * it.
		 */
		private String namespace = "mallCommon";
		private String url;

		RemoteMallUrl(String url) {
			this.url = namespace + "/" + url;
		}

		public String getURL() {
			return this.url;
		}
	}

	/**
	 * 记录点击次数
	 * 
	 * @param type
	 * @return 猪圈点击量
	 * @throws JSONException
	 */
	public int updateMallItem(BonConstants.SearchConditionType type, String token)
			throws JSONException {
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteMallUrl.ADD_RECORD_NUMBER.getURL();
		// type.getType() supplies the mallType value. The reply's "count" field becomes the return
		// value.
		url += "?mallType=" + type.getType();
		Map<String, String> params = buildTokenParams("token", token);
		String payload = request(url, params);
		if (CommonUtils.isNullOrEmpty(payload)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(payload);
		if (json.getInt("status") != 1) {
			throw new AppException(json.getInt("errorCode"));
		}
		return json.getInt("count");
	}

	/**
	 * 
	 * 获取更新时间
	 * 
	 * @param type
	 * @return
	 * @throws JSONException
	 */
	public long getUpdateTime(int type) throws JSONException {
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteMallUrl.GET_UPDATE_TIME.getURL();
		// The t parameter carries the current time in milliseconds, so successive calls build
		// different URLs.
		url += "?type=" + type + "&t=" + System.currentTimeMillis();
		// The cast picks the request overload that takes a params map; a bare null would not
		// resolve to one overload. No token is sent.
		String payload = request(url, (Map<String, String>) null);
		// An empty reply or a status other than 1 does not throw here; both fall through and the
		// method returns 5.
		if (!CommonUtils.isNullOrEmpty(payload)) {
			JSONObject json = new JSONObject(payload);
			if (json.getInt("status") == 1) {
				return json.getLong("lastUpdateTime");
			}
		}
		return 5;
	}

	/**
	 * 获取猪圈图文信息
	 * 
	 * @param pigId
	 * @param type
	 *            类型1.关于我们,2.资质证书,3.荣誉证书,4.企业影像
	 * @param token
	 * @return
	 * @throws JSONException
	 */
	public String getPigDetailText(int pigId, int type, String token)
			throws JSONException {
		String content = null;

		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteMallUrl.HTML.getURL();
		url += "?pigId=" + pigId + "&type=" + type;
		Map<String, String> params = buildTokenParams("token", token);
		String payload = request(url, params);
		if (CommonUtils.isNullOrEmpty(payload)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(payload);
		if (json.getInt("status") != 1) {
			throw new AppException(json.getInt("errorCode"));
		}
		// type selects the JSON field: 1 reads "detail", 2 "qualification", 3 "honor", 4
		// "companyShow". Any other value reads "detail", the same as 1. getString throws
		// JSONException if the chosen field is missing.
		switch (type) {
		case 1:
			content = json.getString("detail");
			break;
		case 2:
			content = json.getString("qualification");
			break;
		case 3:
			content = json.getString("honor");
			break;
		case 4:
			content = json.getString("companyShow");
			break;
		default:
			content = json.getString("detail");
			break;
		}
		return content;
	}

	/**
	 * 获取猪圈产品列表
	 * 
	 * @param pigId
	 * @return
	 * @throws JSONException
	 */
	public List<Product> getProductList(int pigId, int pageIndex, int limit,
			String token) throws JSONException {
		List<Product> list = null;
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteMallUrl.GET_PRODUCT_LIST.getURL();
		// Paging uses pageIndex plus limit rather than the offset style of the group calls.
		url += "?pigId=" + pigId + "&pageIndex=" + pageIndex + "&limit="
				+ limit;
		Map<String, String> params = buildTokenParams("token", token);
		String payload = request(url, params);
		if (CommonUtils.isNullOrEmpty(payload)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(payload);
		if (json.getInt("status") != 1) {
			throw new AppException(json.getInt("errorCode"));
		}
		JSONArray array = json.getJSONArray("list");
		// isJsonArrayEmpty decides whether to build a list. When it reports empty, the method
		// returns null rather than an empty list.
		if (!CommonUtils.isJsonArrayEmpty(array)) {
			list = new ArrayList<Product>();
			for (int i = 0; i < array.length(); i++) {
				Product item = new Product();
				item.parseJson(array.getJSONObject(i));
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * 获取分类信息
	 * 
	 * @param time
	 * @return
	 * @throws JSONException
	 */
	public List<TypeInfo> getCategoryList(long time) throws JSONException {
		List<TypeInfo> list = null;
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteMallUrl.LIST_CATEGORY.getURL();
		// time is passed to the server and no token is attached; the result is null when the list
		// is empty.
		url += "?time=" + time;
		String payload = request(url, (Map<String, String>) null);
		if (CommonUtils.isNullOrEmpty(payload)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(payload);
		if (json.getInt("status") != 1) {
			throw new AppException(json.getInt("errorCode"));
		}
		JSONArray array = json.getJSONArray("list");
		if (!CommonUtils.isJsonArrayEmpty(array)) {
			list = new ArrayList<TypeInfo>();
			for (int i = 0; i < array.length(); i++) {
				TypeInfo item = new TypeInfo();
				item.parseJson(array.getJSONObject(i));
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * 获取广告信息
	 * 
	 * @param time
	 * @return
	 * @throws JSONException
	 */
	public Map<String, Object> getMainAds(long time, String token)
			throws JSONException {
		// This path is written inline rather than taken from RemoteMallUrl.
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ "logo/getMainAdUrl?time=" + time;
		Map<String, String> params = buildTokenParams("token", token);
		String payload = request(url, params);
		// Only null is tested here, not the empty string. An empty reply reaches the JSONObject
		// constructor, which throws JSONException.
		if (payload == null) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(payload);
		if (json.getInt("status") != 1) {
			throw new AppException(json.getInt("errorCode"));
		}
		// Unlike the other list methods, this always returns a list, which is empty when the array
		// has no entries.
		List<LinkInfo> list = new ArrayList<LinkInfo>();
		JSONArray array = json.getJSONArray("list");
		// Missing "list" or "maxTime" keys make getJSONArray or getLong throw JSONException.
		long maxTime = json.getLong("maxTime");
		for (int i = 0; i < array.length(); i++) {
			LinkInfo item = new LinkInfo();
			item.parseJson(array.getJSONObject(i));
			list.add(item);
		}
		// The result map holds maxTime under "time" as a Long and the LinkInfo list under "list".
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("time", Long.valueOf(maxTime));
		data.put("list", list);
		return data;
	}

	/**
	 * 根据名称获取猪场信息
	 * 
	 * @param companyName
	 * @param token
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws JSONException
	 */
	public Map<String, Object> getMallInfoByName(String companyName,
			String token) throws UnsupportedEncodingException, JSONException {
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteMallUrl.GET_DATA_BY_NAME.getURL();
		// URLEncoder.encode is called directly, so UnsupportedEncodingException is declared rather
		// than wrapped as in GroupRO. A null companyName makes encode throw.
		url += "?companyName=" + URLEncoder.encode(companyName, "utf-8");
		Map<String, String> params = buildTokenParams("token", token);
		String payload = request(url, params);
		if (CommonUtils.isNullOrEmpty(payload)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(payload);
		if (json.getInt("status") != 1) {
			throw new AppException(json.getInt("errorCode"));
		}
		// Copies three int fields into a map under the same key names. getInt throws JSONException
		// if any of them is missing.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("companyId", json.getInt("companyId"));
		map.put("companyType", json.getInt("companyType"));
		map.put("mallType", json.getInt("mallType"));
		return map;
	}

	/**
	 * 获取猪圈产品图文信息
	 * 
	 * @param productId
	 * @return
	 * @throws JSONException
	 */
	public String getProductDetail(int productId, String token)
			throws JSONException {
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteMallUrl.GET_PRODUCT_DETAIL.getURL();
		url += "?productId=" + productId;
		Map<String, String> params = buildTokenParams("token", token);
		String payload = request(url, params);
		if (CommonUtils.isNullOrEmpty(payload)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(payload);
		if (json.getInt("status") != 1) {
			throw new AppException(json.getInt("errorCode"));
		}
		// A missing "productDetail" field makes getString throw JSONException.
		String detail = null;
		detail = json.getString("productDetail");
		return detail;
	}

	/**
	 * 获取猪圈联系方式信息
	 * 
	 * @param pigId
	 * @return
	 * @throws JSONException
	 */
	public ShopInfo2 getContactDetail(int pigId, String token)
			throws JSONException {
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteMallUrl.GET_CONTACT_DETAIL.getURL();
		url += "?pigId=" + pigId;
		Map<String, String> params = buildTokenParams("token", token);
		String payload = request(url, params);
		if (CommonUtils.isNullOrEmpty(payload)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(payload);
		if (json.getInt("status") != 1) {
			throw new AppException(json.getInt("errorCode"));
		}
		// The whole reply object, not a nested one, is handed to ShopInfo2.parseJson.
		ShopInfo2 contact = new ShopInfo2();
		contact.parseJson(json);
		return contact;
	}

}
