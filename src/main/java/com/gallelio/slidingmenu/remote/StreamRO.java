/*
 * Wraps a set of social-feed HTTP endpoints: each public method builds a full URL from the base
 * URL, an endpoint path and query parameters, sends it with a token map, and turns the JSON reply
 * into model objects or an exception. Every call follows the same order: request, throw an
 * AppException with the network-error string on an empty reply, parse the JSON, throw an
 * AppException carrying the server's errorCode when the success field fails, then read the
 * payload. The two nested enums supply the endpoint paths. Read calls send their parameters in the
 * query string; write calls post a body map.
 */
package com.gallelio.slidingmenu.remote;

import android.content.Context;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.FileLogger;
import com.gallelio.slidingmenu.exception.AppException;
import com.gallelio.slidingmenu.remote.model.FeedItem;
import com.gallelio.slidingmenu.remote.model.GroupRequest;
import com.gallelio.slidingmenu.remote.model.IdName;
import com.gallelio.slidingmenu.remote.model.Message2;
import com.gallelio.slidingmenu.remote.model.Notification2;
import com.gallelio.slidingmenu.remote.model.Post;
import com.velrilin.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields of its own; all state comes through the base-class constructor, so one
 * instance can serve these calls in any order.
 */
public class StreamRO extends BaseRO {

	public StreamRO(Context context) {
		super(context);
	}

	/**
	 * Loads one feed item, either through its favorite record or through its forward record, and
	 * returns it parsed into a FeedItem.
	 */
	public FeedItem getStreamDetail(String forwardId, String favoriteId, String token) throws JSONException {
		String url = null;
		// favoriteId is checked first, so when both ids are given the favorite-detail endpoint
		// wins and forwardId is ignored.
		if (!CommonUtils.isNullOrEmpty(favoriteId)) {
			url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
					+ RemoteStreamURL.FAVORITE_DETAIL.getURL() + "?favoriteId=" + favoriteId;
		} else if (!CommonUtils.isNullOrEmpty(forwardId)) {
			url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
					+ RemoteStreamURL.GET_DETAIL.getURL() + "?forwardId=" + forwardId;
		}
		// The token goes in its own parameter map under the key "token", separate from the query
		// string built above.
		String response = this.request(url, buildTokenParams("token", token));
		if (CommonUtils.isNullOrEmpty(response)) {
			throw new AppException(this.context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(response);
		// Unlike most calls here, success is judged by errorCode being 0 rather than by status
		// being 1, so this reply need not carry a status field.
		if (json.getInt("errorCode") != 0) {
			throw new AppException(json.getInt("errorCode"));
		}
		FeedItem item = new FeedItem();
		item.parseJson(json);
		// The item was looked up through a favorite, so it is marked as favorited (1) whatever the
		// JSON itself says.
		if (!CommonUtils.isNullOrEmpty(favoriteId)) {
			item.setIsFavorite(1);
		}
		return item;
	}

	/*
	 * 获取系统消息
	 */
	public List<Notification2> getSystemMessages(int count, int offset, String token) throws JSONException {
		// count becomes limit and offset stays offset, e.g. count 20 and offset 40 give
		// "?limit=20&offset=40".
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteStreamURL.GET_SYSTEM_MESSAGE.getURL() + "?limit=" + count + "&offset=" + offset;
		Map<String, String> map = this.buildTokenParams("token", token);
		String response = this.request(url, map);
		if (CommonUtils.isNullOrEmpty(response)) {
			throw new AppException(this.context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(response);
		// A status other than 1 makes getInt read errorCode next; if that key is absent, org.json
		// throws JSONException instead of AppException.
		if (json.getInt("status") != 1) {
			throw new AppException(json.getInt("errorCode"));
		}
		JSONArray array = json.getJSONArray("list");
		List<Notification2> list = null;

		// An empty "list" leaves the result null rather than an empty list, so callers must check
		// for null.
		if (array != null && array.length() > 0) {
			list = new ArrayList<Notification2>();
			for (int i = 0; i < array.length(); i++) {
				Notification2 temp = new Notification2();
				JSONObject item = array.getJSONObject(i);
				temp.parseJson(item);
				list.add(temp);
			}
		}
		return list;
	}

	/*
	 * Get pending events
	 */
	public List<GroupRequest> getPendingEvents(long timestamp, int count, int type, String token) throws JSONException {
		// timestamp is sent as minTime, e.g. timestamp 1000, count 10, type 2 give
		// "?minTime=1000&limit=10&type=2".
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteStreamURL.GET_EVENT.getURL() + "?minTime=" + timestamp + "&limit=" + count + "&type=" + type;
		Map<String, String> map = this.buildTokenParams("token", token);
		String response = this.request(url, map);
		if (CommonUtils.isNullOrEmpty(response)) {
			throw new AppException(this.context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(response);
		if (json.getInt("status") != 1) {
			throw new AppException(json.getInt("errorCode"));
		}
		// Stays null when the server returns no pending items.
		List<GroupRequest> list = null;
		JSONArray array = json.getJSONArray("list");
		if (array != null && array.length() > 0) {
			list = new ArrayList<GroupRequest>();
			for (int i = 0; i < array.length(); i++) {
				GroupRequest data = new GroupRequest();
				data.parse(array.getJSONObject(i));
				list.add(data);
			}
		}
		return list;
	}

	/**
	 * 获取动态列表
	 * 
	 * @param timestamp
	 * @param pageSize
	 * @param token
	 * @throws JSONException
	 */
	public List<Post> getStreamList(long timestamp, int pageSize, String token) throws JSONException {
		// pageSize is sent as limit and timestamp as minTime; there is no offset, so paging moves
		// by time alone.
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteStreamURL.LIST.getURL() + "?limit=" + pageSize + "&minTime=" + timestamp;
		Map<String, String> map = this.buildTokenParams("token", token);
		String response = this.request(url, map);
		if (CommonUtils.isNullOrEmpty(response)) {
			throw new AppException(this.context.getString(R.string.netconnecterror));
		}
		JSONObject jsonObject = new JSONObject(response);
		if (jsonObject.getInt("status") != 1) {
			throw new AppException(jsonObject.getInt("errorCode"));
		}
		// Unlike the sibling list calls, this one returns an empty list, never null, when "list"
		// is empty.
		List<Post> feedList = new ArrayList<Post>();
		JSONArray array = jsonObject.getJSONArray("list");
		if (array.length() != 0) {
			for (int i = 0; i < array.length(); i++) {
				Post item = new Post();
				JSONObject simpleFeedJson = array.getJSONObject(i);
				item.parseJson(simpleFeedJson);
				feedList.add(item);
			}
		}
		return feedList;
	}

	/**
	 * 获取我的收藏
	 * 
	 * @param maxTime
	 * @param minTime
	 * @param offset
	 * @param count
	 * @param token
	 * @throws JSONException
	 */
	public List<Post> getFavoriteList(long maxTime, long minTime, int offset, int count, String token) throws JSONException {
		// All four paging values go in the query, e.g. count 10, offset 0, maxTime 500, minTime
		// 100 give "?limit=10&offset=0&maxTime=500&minTime=100".
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteStreamURL.LIST_FAVORITE.getURL() + "?limit=" + count + "&offset=" + offset + "&maxTime="
				+ maxTime + "&minTime=" + minTime;
		Map<String, String> map = this.buildTokenParams("token", token);
		String response = this.request(url, map);
		if (CommonUtils.isNullOrEmpty(response)) {
			throw new AppException(this.context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(response);
		if (json.getInt("status") != 1) {
			throw new AppException(json.getInt("errorCode"));
		}
		JSONArray array = json.getJSONArray("list");
		// Null is returned for an empty favorites list.
		List<Post> list = null;
		if (array != null && array.length() > 0) {
			list = new ArrayList<Post>();
			for (int i = 0; i < array.length(); i++) {
				Post feed = new Post();
				JSONObject item = array.getJSONObject(i);
				feed.parseJson(item);
				list.add(feed);
			}
		}
		return list;
	}

	/**
	 * 获取消息列表
	 * 
	 * @param minTime
	 * @param maxTime
	 * @param offset not sent, the request always uses offset 0
	 * @param count
	 * @throws JSONException
	 */
	public List<Message2> getMessages(long minTime, long maxTime, int offset, int count, boolean isUnread,
			BonConstants.MessageType type, String token) throws JSONException {
		String base = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP);
		// The message type chooses the endpoint path; any other type falls to default and leaves
		// the base URL with no path appended.
		switch (type) {
		case COMMENT:
			base = base + RemoteStreamURL.MSG_COMMENT_LIST.getURL();
			break;
		case REPLY:
			base = base + RemoteStreamURL.MSG_REPLY_LIST.getURL();
			break;
		case FORWORD:
			base = base + RemoteStreamURL.MSG_FORWORD_LIST.getURL();
			break;
		default:
			break;
		}
		// isUnread is written as the text "true" or "false", e.g.
		// "?offset=0&limit=20&unread=true&maxTime=900&minTime=0".
		String url = base + "?offset=0" + "&limit=" + count + "&unread=" + isUnread + "&maxTime=" + maxTime + "&minTime="
				+ minTime;
		Map<String, String> map = this.buildTokenParams("token", token);
		String response = this.request(url, map);
		if (CommonUtils.isNullOrEmpty(response)) {
			throw new AppException(this.context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(response);
		if (json.getInt("status") != 1) {
			throw new AppException(json.getInt("errorCode"));
		}
		JSONArray array = json.getJSONArray("list");
		List<Message2> list = null;
		if (array != null && array.length() > 0) {
			list = new ArrayList<Message2>();
			for (int i = 0; i < array.length(); i++) {
				Message2 feed = new Message2();
				JSONObject item = array.getJSONObject(i);
				feed.fromJson(item);
				// The server reply does not set the type here; each parsed message is tagged with
				// the type that chose the endpoint, so callers can tell the three lists apart.
				feed.setMessageType(type);
				list.add(feed);
			}
		}
		return list;
	}

	/**
	 * 获取某个好友所有动态
	 * 
	 * @param userId
	 * @param startTime
	 * @param lastTime
	 * @param pageSize
	 * @param pageNum
	 * @param token
	 * @throws JSONException
	 */
	public List<Post> getFriendStreamList(String userId, long startTime, long lastTime, int pageSize, int pageNum,
			String token) throws JSONException {
		// Parameters map as follows: startTime is sent as maxTime, lastTime as minTime, pageSize
		// as offset and pageNum as limit; e.g. pageSize 0 and pageNum 20 give
		// "&offset=0&limit=20".
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteStreamURL.FRIEND_STREAM_LIST.getURL() + "?userId=" + userId + "&maxTime=" + startTime
				+ "&minTime=" + lastTime + "&offset=" + pageSize + "&limit=" + pageNum;
		Map<String, String> map = this.buildTokenParams("token", token);
		String response = this.request(url, map);
		if (CommonUtils.isNullOrEmpty(response)) {
			throw new AppException(this.context.getString(R.string.netconnecterror));
		}
		// Created before parsing, so an empty "list" yields an empty list, not null.
		List<Post> streamList = new ArrayList<Post>();
		JSONObject jsonObject = new JSONObject(response);
		if (jsonObject.getInt("status") != 1) {
			throw new AppException(jsonObject.getInt("errorCode"));
		}
		JSONArray array = jsonObject.getJSONArray("list");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				Post stream = new Post();
				JSONObject streamJson = array.getJSONObject(i);
				stream.parseJson(streamJson);
				streamList.add(stream);
			}
		}
		return streamList;
	}

	/**
	 * Forwards an existing item, optionally with text; success returns nothing and failure throws.
	 */
	public void forwardStream(String forwardId, String text, boolean asComment, String token) throws JSONException {
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteResURL.FORWORD.getURL();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("forwardId", forwardId);
		// A null or empty text is sent as an empty string, so the "comment" key is always present
		// in the body.
		text = CommonUtils.isNullOrEmpty(text) ? "" : text;
		map.put("comment", text);
		// The body's type is 2 when the forward is also posted as a comment and 1 for a plain
		// forward.
		map.put("type", asComment ? 2 : 1);
		// The three-argument request sends the token map and the body map separately; the body map
		// holds Object values, so the integer type goes in unboxed into text only when the request
		// serialises it.
		String response = this.request(url, this.buildTokenParams("token", token), map);
		if (CommonUtils.isNullOrEmpty(response)) {
			throw new AppException(this.context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(response);
		if (json.getInt("status") != 1) {
			throw new AppException(json.getInt("errorCode"));
		}
	}

	/**
	 * 发表动态
	 * 
	 * @throws JSONException
	 */
	public boolean publishStream(String content, JSONArray imgs, String token) throws JSONException {
		// Posts new content with optional images; it returns true or throws, never false.
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteResURL.ADD.getURL();
		content = CommonUtils.isNullOrEmpty(content) ? "" : content;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("content", content);
		// A non-empty image array is sent as its JSON text, e.g. ["a.jpg"]; a null or empty array
		// is sent as an empty string.
		map.put("imgs", !CommonUtils.isJsonArrayEmpty(imgs) ? imgs.toString() : "");
		String response = this.request(url, this.buildTokenParams("token", token), map);
		// The raw reply is logged before the empty check, so a null or empty reply is recorded
		// too.
		FileLogger.appendSelfLog("发表动态返回值：" + response);
		if (CommonUtils.isNullOrEmpty(response)) {
			throw new AppException(this.context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(response);
		if (json.getInt("status") != 1) {
			throw new AppException(json.getInt("errorCode"));
		}
		return true;
	}

	/**
	 * 获取大厅分类列表
	 * 
	 * @throws JSONException
	 */
	public List<IdName> getHallCategories() throws JSONException {
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteStreamURL.GET_HALL_CATEGORY.getURL();
		// No token map is sent, so the hall categories are fetched without a user token.
		Map<String, String> map = null;
		String response = this.request(url, map);
		if (CommonUtils.isNullOrEmpty(response)) {
			throw new AppException(this.context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(response);
		if (json.getInt("status") != 1) {
			throw new AppException(json.getInt("errorCode"));
		}
		List<IdName> list = null;
		JSONArray array = json.getJSONArray("list");
		// isJsonArrayEmpty decides whether to build the list; when it reports empty, null is
		// returned.
		if (!CommonUtils.isJsonArrayEmpty(array)) {
			list = new ArrayList<IdName>();
			for (int i = 0; i < array.length(); i++) {
				IdName data = new IdName();
				data.parse(array.getJSONObject(i));
				list.add(data);
			}
		}

		return list;
	}

	/**
	 * 获取我分享列表
	 * 
	 * @param maxTime
	 * @param minTime
	 * @param offset
	 * @param count
	 * @param token
	 * @throws JSONException
	 */
	public List<Post> getMyShareList(long maxTime, long minTime, int offset, int count, String token)
			throws JSONException {
		// Builds the same query shape as the favorites call, only against the shared-list
		// endpoint.
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteStreamURL.LIST_MY_SHARE.getURL() + "?limit=" + count + "&offset=" + offset + "&maxTime="
				+ maxTime + "&minTime=" + minTime;
		Map<String, String> map = this.buildTokenParams("token", token);
		String response = this.request(url, map);
		if (CommonUtils.isNullOrEmpty(response)) {
			throw new AppException(this.context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(response);
		if (json.getInt("status") != 1) {
			throw new AppException(json.getInt("errorCode"));
		}
		JSONArray array = json.getJSONArray("list");
		// Null is returned for an empty shared list.
		List<Post> list = null;
		if (array != null && array.length() > 0) {
			list = new ArrayList<Post>();
			for (int i = 0; i < array.length(); i++) {
				Post feed = new Post();
				JSONObject item = array.getJSONObject(i);
				feed.parseJson(item);
				list.add(feed);
			}
		}
		return list;
	}

	/**
	 * 收藏
	 * 
	 * @param forwardId
	 * @param token
	 * @throws JSONException
	 */
	public void addFavorite(String forwardId, String token) throws JSONException {
		// Adds a favorite for a forwarded item, identified by forwardId in the body.
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteResURL.FAVORITE.getURL();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("forwardId", forwardId);
		String response = this.request(url, this.buildTokenParams("token", token), map);
		if (CommonUtils.isNullOrEmpty(response)) {
			throw new AppException(this.context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(response);
		if (json.getInt("status") != 1) {
			throw new AppException(json.getInt("errorCode"));
		}
	}

	/**
	 * 取消收藏
	 * 
	 * @param favoritesId
	 * @param token
	 * @throws JSONException
	 */
	public void removeFavorite(String favoritesId, String token) throws JSONException {
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteResURL.UN_FAVORITE.getURL();
		Map<String, Object> map = new HashMap<String, Object>();
		// The body key is "favoritesId", taking the favorite record's id, not the forwardId used
		// to create it.
		map.put("favoritesId", favoritesId);
		String response = this.request(url, this.buildTokenParams("token", token), map);
		if (CommonUtils.isNullOrEmpty(response)) {
			throw new AppException(this.context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(response);
		// Success here is errorCode 0, matching the detail call rather than the status-based
		// calls.
		if (json.getInt("errorCode") != 0) {
			throw new AppException(json.getInt("errorCode"));
		}
	}

	/**
	 * 取消分享
	 * 
	 * @param forwardId
	 * @param token
	 * @throws JSONException
	 */
	public void cancelShare(String forwardId, String token) throws JSONException {
		// Withdraws a share identified by forwardId; like removeFavorite it checks errorCode, not
		// status.
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteResURL.UN_SHARE.getURL();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("forwardId", forwardId);
		String response = this.request(url, this.buildTokenParams("token", token), map);
		if (CommonUtils.isNullOrEmpty(response)) {
			throw new AppException(this.context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(response);
		if (json.getInt("errorCode") != 0) {
			throw new AppException(json.getInt("errorCode"));
		}
	}

	/**
	 * 赞
	 * 
	 * @param forwardId
	 * @param token
	 * @throws JSONException
	 */
	public int praise(String forwardId, String token) throws JSONException {
		// Sends a praise for a forwarded item and returns the server's integer "type" field.
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteResURL.ZAN.getURL();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("forwardId", forwardId);
		String response = this.request(url, this.buildTokenParams("token", token), map);
		if (CommonUtils.isNullOrEmpty(response)) {
			throw new AppException(this.context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(response);
		if (json.getInt("status") != 1) {
			throw new AppException(json.getInt("errorCode"));
		}
		// getInt throws JSONException if the successful reply has no "type" key.
		return json.getInt("type");
	}

	/**
	 * 请求接口
	 */
	public enum RemoteStreamURL {

		/**
		 * Each constant's argument is the final path segment under the circle prefix set in the
		 * constructor.
		 */
		LIST("list"),
		LIST_FAVORITE("listFavorites"),
		LIST_MY_SHARE("listShared"),
		MSG_COMMENT_LIST("msgCommentList"),
		MSG_REPLY_LIST("msgReplyList"),
		MSG_FORWORD_LIST("msgForwardList"),
		FRIEND_STREAM_LIST("friendSharedList"),
		MESSAGE_NOTICE("messagesNotice"),
		GET_DETAIL("getDetails"),
		FAVORITE_DETAIL("favoriteDetail"),
		GET_EVENT("findPendingList"),
		GET_SYSTEM_MESSAGE("findSystemMessage"),
		GET_HALL_CATEGORY("getHallCategoryList")
		;

		private String url;

		private RemoteStreamURL(String path) {
			// The prefix is fixed per constant at load time, e.g. LIST becomes "baJieCircle/list"
			// and GET_DETAIL becomes "baJieCircle/getDetails".
			url = "baJieCircle/" + path;
		}

		public String getURL() {
			return url;
		}
	}

	public enum RemoteResURL {
		UPLOAD_PIC("uploadPicture"),
		MD5("getMd5"),
		ADD("add"),
		FORWORD("forward"),
		FAVORITE("favorites"),
		UN_SHARE("unShare"),
		UN_FAVORITE("unFavorites"),
		ZAN("zan"),
		;

		/**
		 * As an instance field, its initialiser runs before the constructor body, so NAMESPACE is
		 * already set when the path is joined below.
		 */
		private String NAMESPACE = "baJieResource";
		private String uri;

		private RemoteResURL(String path) {
			// Paths join the namespace and a slash, e.g. ZAN becomes "baJieResource/zan" and ADD
			// becomes "baJieResource/add".
			uri = NAMESPACE + "/" + path;
		}

		public String getURL() {
			return uri;
		}
	}
}
