package com.gallelio.slidingmenu.remote;

import android.content.Context;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.exception.AppException;
import com.gallelio.slidingmenu.remote.model.ColumnInfo;
import com.gallelio.slidingmenu.remote.model.NewsDetailRO;
import com.gallelio.slidingmenu.remote.model.Topic;
import com.velrilin.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the news endpoints: news lists, news detail, categories, and the app-update check.
 * Like the other ROs it talks to the MARIO server over HTTP, sends the token in a "token" header
 * map, and turns a null or empty response into an AppException with the network-error text and
 * any other failure (status != 1) into an AppException carrying the server's errorCode.
 */
public class NewsRO extends BaseRO {

	/**
	 * The last reply of the update check, kept by refreshHomeData for getHomeData.
	 */
	private JSONObject homeData;

	public NewsRO(Context context) {
		super(context);
	}

	/**
	 * 获取资讯列表
	 * 
	 * @param catId 栏目ID
	 * @param limit
	 * @param startTime 0 for the first page
	 * @param token
	 * @throws JSONException
	 */
	public List<Topic> getNewsList(String catId, int limit, long startTime, String token) throws JSONException {
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteNewsURL.LIST.getURL() + "?catId=" + catId + "&limit=" + limit + "&startTime=" + startTime;
		String response = this.request(url, this.buildTokenParams("token", token));
		if (CommonUtils.isNullOrEmpty(response)) {
			throw new AppException(this.context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(response);
		if (json.getInt("status") != 1) {
			throw new AppException(json.getInt("errorCode"));
		}
		// Never null. Headline items (top == 1) are gathered, in order, as the children of one
		// holder at index 0, the shape NewsService expects; the others follow in reply order.
		List<Topic> list = new ArrayList<Topic>();
		List<Topic> headlines = new ArrayList<Topic>();
		JSONArray array = json.getJSONArray("list");
		for (int i = 0; i < array.length(); i++) {
			Topic topic = new Topic();
			topic.parseJson(array.getJSONObject(i));
			// The reply carries no category, so every item is tagged with the requested one.
			topic.setSubtitle(catId);
			if (topic.getTop() == 1) {
				headlines.add(topic);
			} else {
				list.add(topic);
			}
		}
		if (!headlines.isEmpty()) {
			Topic holder = new Topic();
			holder.setTop(1);
			holder.setSubtitle(catId);
			holder.setChildren(headlines);
			list.add(0, holder);
		}
		return list;
	}

	/**
	 * 获取资讯详情
	 * 
	 * @param catId
	 * @param newsId
	 * @param token
	 * @throws JSONException
	 */
	public NewsDetailRO getNewsDetail(String catId, String newsId, String token) throws JSONException {
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteNewsURL.DETAIL.getURL() + "?catId=" + catId + "&newsId=" + newsId;
		String response = this.request(url, this.buildTokenParams("token", token));
		if (CommonUtils.isNullOrEmpty(response)) {
			throw new AppException(this.context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(response);
		if (json.getInt("status") != 1) {
			// The message is the bare code: NewsDetailActivity drops the item on "110" (deleted).
			throw new AppException(String.valueOf(json.getInt("errorCode")));
		}
		// The detail fields are read from the top-level response object.
		NewsDetailRO detail = new NewsDetailRO();
		detail.parseJson(json);
		return detail;
	}

	/**
	 * 获取资讯栏目
	 * 
	 * @param categoryUrl the address saved in the settings; when empty, the default path is used
	 * @param token
	 * @return "list" (List of ColumnInfo, null when empty) and "time" (Long, the server's time)
	 * @throws JSONException
	 */
	public Map<String, Object> getCategories(String categoryUrl, String token) throws JSONException {
		String url = categoryUrl;
		if (CommonUtils.isNullOrEmpty(url)) {
			url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
					+ RemoteNewsURL.CATEGORY.getURL();
		}
		String response = this.request(url, this.buildTokenParams("token", token));
		if (CommonUtils.isNullOrEmpty(response)) {
			throw new AppException(this.context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(response);
		if (json.getInt("status") != 1) {
			throw new AppException(json.getInt("errorCode"));
		}
		List<ColumnInfo> list = null;
		JSONArray array = json.getJSONArray("list");
		if (!CommonUtils.isJsonArrayEmpty(array)) {
			list = new ArrayList<ColumnInfo>();
			for (int i = 0; i < array.length(); i++) {
				ColumnInfo column = new ColumnInfo();
				column.parseJson(array.getJSONObject(i));
				list.add(column);
			}
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("list", list);
		map.put("time", Long.valueOf(json.getLong("time")));
		return map;
	}

	/**
	 * 检查更新: asks the server about this app's version code and keeps the reply for
	 * getHomeData. No token is sent.
	 * 
	 * @throws JSONException
	 */
	public void refreshHomeData() throws JSONException {
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteNewsURL.HOME_DATA.getURL() + "?versionCode=" + CommonUtils.getVersionCode(context);
		String response = this.request(url, null);
		if (CommonUtils.isNullOrEmpty(response)) {
			throw new AppException(this.context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(response);
		if (json.getInt("status") != 1) {
			throw new AppException(json.getInt("errorCode"));
		}
		homeData = json;
	}

	/**
	 * Returns the update offer as "focus" ("true" for a forced update), "title", "desc" and "url",
	 * or null when the reply names no download url, which means the app is up to date. Asks the
	 * server first unless refreshHomeData already has.
	 * 
	 * @throws JSONException
	 */
	public Map<String, Object> getHomeData() throws JSONException {
		if (homeData == null) {
			refreshHomeData();
		}
		if (!homeData.has("url") || CommonUtils.isNullOrEmpty(homeData.getString("url"))) {
			return null;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("focus", homeData.has("focus") ? homeData.getString("focus") : "false");
		map.put("title", homeData.has("title") ? homeData.getString("title") : "");
		map.put("desc", homeData.has("desc") ? homeData.getString("desc") : "");
		map.put("url", homeData.getString("url"));
		return map;
	}

	/**
	 * 请求接口
	 */
	public enum RemoteNewsURL {

		LIST("getNewsList"),
		DETAIL("getNewsDetail"),
		CATEGORY("getCategoryList"),
		HOME_DATA("getHomeData")
		;

		private String url;

		private RemoteNewsURL(String path) {
			// Every path gets the "news/" prefix, so LIST yields "news/getNewsList".
			url = "news/" + path;
		}

		public String getURL() {
			return url;
		}
	}
}
