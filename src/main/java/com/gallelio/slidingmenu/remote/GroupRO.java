/*
 * Wraps the server's group endpoints: each public method builds a URL from getBaseUrl for the
 * MARIO server plus a RemoteGroupUrl path, attaches the token through buildTokenParams, and sends
 * it through the inherited request or uploadFile. Read-style calls put their arguments in the
 * query string, with string ids escaped by encodeParam, while write-style calls put them in a
 * values map that request sends with the token. Each reply is parsed as JSON. An empty reply
 * becomes an AppException carrying the network-error string from the inherited context. A failing
 * status or errorCode becomes an AppException with the server's code, except code 70004 in
 * fetchGroupInfo. List results are null rather than empty when the server's array has no entries.
 */
package com.gallelio.slidingmenu.remote;

import android.content.Context;

import cn.jpush.im.android.api.JMessageClient;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.exception.AppException;
import com.gallelio.slidingmenu.remote.model.GroupInfo;
import com.gallelio.slidingmenu.remote.model.IconItem;
import com.gallelio.slidingmenu.remote.model.UserProfile;
import com.velrilin.main.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupRO extends BaseRO {

	public GroupRO(Context context) {
		super(context);
	}

	/**
	 * URL-encodes a query value as UTF-8. String.valueOf turns a null argument into the text
	 * "null", so a null id is sent as that word instead of failing. Java requires every platform
	 * to support UTF-8, so the checked exception cannot occur in practice and is rethrown
	 * unchecked rather than declared by every caller.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Relative server paths for group operations. Each constant's suffix is prefixed with the
	 * group namespace, so GET_GROUP_INFO yields "group/getGroupInfo", which callers append
	 * directly to the base URL.
	 */
	public enum RemoteGroupUrl {
		GET_GROUP_MAIN_INFO("findGroupListIndex"),
		CREATE_GROUP("saveGroup"),
		GET_HOT_CATEGORY("findUserGroupCategory"),
		ADD_USER_INTO_GROUP("inviteToGroup"),
		GET_USER_LIST("getGroupUserList"),
		DELETE_GROUP_USER("deleteUserFromGroup"),
		GET_GROUP_INFO("getGroupInfo"),
		GET_GROUP_EVENT("getGroupMemberRequestList"),
		FIND_GROUP("findGroupList"),
		DELETE_GROUP("deleteGroup"),
		DEAL_GROUP_EVENT("agreeToGroup"),
		UPDATE_GROUP_SETTING("updateGroupSetting"),
		APPLY_GROUP("applyToGroup"),
		EDIT_GROUP_INFO("updateGroup"),
		UPLOAD_GROUP_IMG("groupUploadImg"),
		EXIT_GROUP("exitGroup");

		/**
		 * Instance field initializers run before the constructor body, so namespace is already set
		 * when the constructor concatenates it.
		 */
		private String namespace = "group";
		private String url;

		RemoteGroupUrl(String url) {
			this.url = namespace + "/" + url;
		}

		public String getURL() {
			return this.url;
		}
	}

	/**
	 * 获取群详细信息
	 * 
	 * @param type
	 * @param groupId
	 * @param token
	 * @return
	 * @throws JSONException
	 */
	public GroupInfo fetchGroupInfo(int type, String groupId, String token)
			throws JSONException {
		// Only groupId needs escaping; type is an int and is appended as its decimal text.
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteGroupUrl.GET_GROUP_INFO.getURL() + "?groupId="
				+ encodeParam(groupId) + "&type=" + type;
		// The token travels in the params map, not in the query string built above.
		Map<String, String> params = buildTokenParams("token", token);
		String obj = request(url, params);
		if (CommonUtils.isNullOrEmpty(obj)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		GroupInfo group = null;
		JSONObject json = new JSONObject(obj);
		// A status of 1 means success; the nested "group" object is parsed into a fresh GroupInfo.
		if (json.getInt("status") == 1) {
			json = json.getJSONObject("group");
			group = new GroupInfo();
			group.parse(json);
		} else {
			// Error code 70004 is the one failure that does not throw. The local group
			// conversation is removed through JMessageClient and the method returns null, so
			// callers must handle a null group. Long.parseLong throws NumberFormatException if
			// groupId is not numeric.
			int errorCode = json.getInt("errorCode");
			if (errorCode != 70004) {
				throw new AppException(json.getInt("errorCode"));
			} else {
				// 删除本地群聊会话
				JMessageClient
						.deleteGroupConversation(Long.parseLong(groupId));
			}
		}
		return group;
	}

	/**
	 * 新建群聊
	 * 
	 * @param name
	 * @param userIds
	 * @param token
	 * @return
	 * @throws JSONException
	 */
	public GroupInfo createGroup(String name, int type, String groupCategory,
			String iconPath, String description, String userIds, int level,
			String token) throws JSONException {
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteGroupUrl.CREATE_GROUP.getURL();
		// Every field goes into the values map, which the three-argument request sends together
		// with the token params. userIds is passed on as the single string the caller built.
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("name", name);
		values.put("type", type);
		values.put("groupCategory", groupCategory);
		values.put("iconPath", iconPath);
		values.put("description", description);
		values.put("level", level);
		values.put("userIds", userIds);

		Map<String, String> params = buildTokenParams("token", token);
		String obj = request(url, params, values);
		if (CommonUtils.isNullOrEmpty(obj)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(obj);
		if (json.getInt("status") != 1) {
			throw new AppException(json.getInt("errorCode"));
		} else {
			GroupInfo info = null;
			// A successful reply with no "group" object still returns normally, but with null.
			if (json.has("group")) {
				info = new GroupInfo();
				info.parse(json.getJSONObject("group"));
			}
			return info;
		}
	}

	/**
	 * 上传群头像
	 * 
	 * @param file
	 * @param token
	 * @return
	 * @throws JSONException
	 */
	public String uploadGroupImage(File file, String token)
			throws JSONException {
		// Checked before any network call, so a null or missing file fails at once with an
		// AppException.
		if (file == null || !file.exists()) {
			throw new AppException("文件不存在！");
		}
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteGroupUrl.UPLOAD_GROUP_IMG.getURL();
		Map<String, String> params = buildTokenParams("token", token);
		String payload = uploadFile(url, params, file, true);
		if (CommonUtils.isNullOrEmpty(payload)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(payload);
		// Success here is judged by errorCode 0, not by status as in most other methods.
		if (json.getInt("errorCode") != 0) {
			throw new AppException(json.getInt("errorCode"));
		}
		// The local file is deleted only after a successful upload, so a failed upload leaves it
		// in place. The boolean result of delete is ignored.
		file.delete();
		return json.getString("avatarUrl");
	}

	/**
	 * 获取群标签列表
	 * 
	 * @param limit
	 * @param offset
	 * @param token
	 * @return
	 * @throws JSONException
	 */
	public List<IconItem> fetchHotCategories(int limit, int offset, String token)
			throws JSONException {
		// limit and offset page through the categories; for example, limit=20&offset=40 asks for
		// the third page of twenty.
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteGroupUrl.GET_HOT_CATEGORY.getURL() + "?limit=" + limit
				+ "&offset=" + offset;
		Map<String, String> params = buildTokenParams("token", token);
		String obj = request(url, params);
		if (CommonUtils.isNullOrEmpty(obj)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(obj);
		if (json.getInt("status") != 1) {
			throw new AppException(json.getInt("errorCode"));
		}
		List<IconItem> items = null;
		JSONArray array = json.getJSONArray("list");
		// getJSONArray throws JSONException when "list" is absent, so the null test never sees
		// that case. An empty array leaves items null rather than an empty list.
		if (array != null && array.length() > 0) {
			items = new ArrayList<IconItem>();
			for (int i = 0; i < array.length(); i++) {
				IconItem group = new IconItem();
				group.parse(array.getJSONObject(i));
				items.add(group);
			}
		}
		return items;
	}

	/**
	 * 获取群成员列表
	 * 
	 * @param groupId
	 * @param limit
	 * @param offset
	 * @param token
	 * @return
	 * @throws JSONException
	 */
	public List<UserProfile> fetchGroupUsers(String groupId, int limit,
			int offset, String token) throws JSONException {
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteGroupUrl.GET_USER_LIST.getURL() + "?groupId=" + encodeParam(groupId)
				+ "&limit=" + limit + "&offset=" + offset;
		Map<String, String> params = buildTokenParams("token", token);
		String obj = request(url, params);
		if (CommonUtils.isNullOrEmpty(obj)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(obj);
		if (json.getInt("status") != 1) {
			throw new AppException(json.getInt("errorCode"));
		}
		// Built the same way as the category list, but each entry is read through
		// UserProfile.fromJson. The result is null when the array is empty.
		List<UserProfile> users = null;
		JSONArray array = json.getJSONArray("list");
		if (array != null && array.length() > 0) {
			users = new ArrayList<UserProfile>();
			for (int i = 0; i < array.length(); i++) {
				UserProfile user = new UserProfile();
				user.fromJson(array.getJSONObject(i));
				users.add(user);
			}
		}
		return users;
	}

	public List<GroupInfo> findGroups(String keyWord, String groupCategory,
			int limit, int offset, String token) throws JSONException {
		// Both keyWord and groupCategory are escaped. Because of encodeParam, findGroups(null,
		// "3", 20, 0, t) sends keyWord=null&groupCategory=3&limit=20&offset=0.
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteGroupUrl.FIND_GROUP.getURL() + "?keyWord=" + encodeParam(keyWord)
				+ "&groupCategory=" + encodeParam(groupCategory) + "&limit=" + limit
				+ "&offset=" + offset;
		Map<String, String> params = buildTokenParams("token", token);
		String obj = request(url, params);
		if (CommonUtils.isNullOrEmpty(obj)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(obj);
		if (json.getInt("status") != 1) {
			throw new AppException(json.getInt("errorCode"));
		}
		List<GroupInfo> groupList = null;
		JSONArray array = json.getJSONArray("list");
		if (array != null && array.length() > 0) {
			groupList = new ArrayList<GroupInfo>();
			for (int i = 0; i < array.length(); i++) {
				GroupInfo group = new GroupInfo();
				group.parse(array.getJSONObject(i));
				groupList.add(group);
			}
		}
		return groupList;
	}

	/**
	 * 退出群聊
	 * 
	 * @param groupId
	 * @param type
	 * @param exitUserId
	 * @param token
	 * @return
	 * @throws JSONException
	 */
	public boolean exitGroup(String groupId, int type, String exitUserId,
			String token) throws JSONException {
		// exitUserId is escaped the same way as groupId, so a null becomes the text "null".
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteGroupUrl.EXIT_GROUP.getURL() + "?groupId=" + encodeParam(groupId)
				+ "&type=" + type + "&exitUserId=" + encodeParam(exitUserId);
		Map<String, String> params = buildTokenParams("token", token);
		String obj = request(url, params);
		if (CommonUtils.isNullOrEmpty(obj)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(obj);
		// Success is judged by errorCode 0, as in uploadGroupImage, rather than by status.
		if (json.getInt("errorCode") != 0) {
			throw new AppException(json.getInt("errorCode"));
		}
		// The method never returns false; every failure surfaces as an exception.
		return true;
	}

	/**
	 * 处理群事件
	 * 
	 * @param groupRequestId
	 * @param replyContent
	 * @param operation
	 * @param processorUserId
	 * @param token
	 * @return
	 * @throws JSONException
	 */
	public boolean dealGroupEvent(String groupRequestId, String replyContent,
			int operation, String processorUserId, String token)
			throws JSONException {
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteGroupUrl.DEAL_GROUP_EVENT.getURL();

		// operation is autoboxed to an Integer in the values map and sent as given. Only the
		// server interprets its value.
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("groupRequestId", groupRequestId);
		values.put("replyContent", replyContent);
		values.put("operation", operation);
		values.put("processorUserId", processorUserId);

		Map<String, String> params = buildTokenParams("token", token);
		String obj = request(url, params, values);
		if (CommonUtils.isNullOrEmpty(obj)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(obj);
		// Returns true on status 1 and throws otherwise, so callers only ever see true.
		if (json.getInt("status") == 1) {
			return true;
		} else {
			throw new AppException(json.getInt("errorCode"));
		}

	}

	/**
	 * 添加成员进群
	 * 
	 * @param groupId
	 * @param userIds
	 * @param token
	 * @return
	 * @throws JSONException
	 */
	public boolean addUsersToGroup(String groupId, String userIds, String token)
			throws JSONException {
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteGroupUrl.ADD_USER_INTO_GROUP.getURL();

		// userIds is sent as one string in the form the caller supplies; no splitting or
		// validation happens here.
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("groupId", groupId);
		values.put("userIds", userIds);

		Map<String, String> params = buildTokenParams("token", token);
		String obj = request(url, params, values);
		if (CommonUtils.isNullOrEmpty(obj)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(obj);
		if (json.getInt("status") == 1) {
			return true;
		} else {
			throw new AppException(json.getInt("errorCode"));
		}

	}

	/**
	 * 修改群资料
	 * 
	 * @param id
	 * @param name
	 * @param groupCategory
	 * @param iconPath
	 * @param description
	 * @param level
	 * @param token
	 * @return
	 * @throws JSONException
	 */
	public boolean editGroupInfo(String id, String name, String groupCategory,
			String iconPath, String description, int level, String token)
			throws JSONException {
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteGroupUrl.EDIT_GROUP_INFO.getURL();

		// The group is keyed as "id" in this request, whereas the other group calls use "groupId".
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("id", id);
		values.put("name", name);
		values.put("groupCategory", groupCategory);
		values.put("iconPath", iconPath);
		values.put("description", description);
		values.put("level", level);

		Map<String, String> params = buildTokenParams("token", token);
		String obj = request(url, params, values);
		if (CommonUtils.isNullOrEmpty(obj)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(obj);
		if (json.getInt("status") == 1) {
			return true;
		} else {
			throw new AppException(json.getInt("errorCode"));
		}
	}

	/**
	 * 更新群设置
	 * 
	 * @param groupId
	 * @param needAudit
	 * @param token
	 * @return
	 * @throws JSONException
	 */
	public boolean updateGroupSetting(String groupId, boolean needAudit,
			String token) throws JSONException {
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteGroupUrl.UPDATE_GROUP_SETTING.getURL();

		Map<String, Object> values = new HashMap<String, Object>();
		values.put("groupId", groupId);
		// The boolean is sent as an int: true becomes isNeedAudit=1 and false becomes 2.
		if (needAudit) {
			values.put("isNeedAudit", 1);
		} else {
			values.put("isNeedAudit", 2);
		}
		Map<String, String> params = buildTokenParams("token", token);
		String obj = request(url, params, values);
		if (CommonUtils.isNullOrEmpty(obj)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(obj);
		if (json.getInt("status") == 1) {
			return true;
		} else {
			throw new AppException(json.getInt("errorCode"));
		}
	}

	/**
	 * 删除群聊
	 * 
	 * @param groupId
	 * @param token
	 * @return
	 * @throws JSONException
	 */
	public boolean deleteGroup(String groupId, String token)
			throws JSONException {
		// The id travels in the query string, not in a values map as in deleteGroupUsers.
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteGroupUrl.DELETE_GROUP.getURL() + "?groupId=" + encodeParam(groupId);
		Map<String, String> params = buildTokenParams("token", token);
		String obj = request(url, params);
		if (CommonUtils.isNullOrEmpty(obj)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(obj);
		if (json.getInt("status") == 1) {
			return true;
		} else {
			throw new AppException(json.getInt("errorCode"));
		}
	}

	public boolean deleteGroupUsers(String groupId, String userIds, String token)
			throws JSONException {
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteGroupUrl.DELETE_GROUP_USER.getURL();

		// Same shape as addUsersToGroup: groupId and userIds go in the values map, and only status
		// 1 returns true.
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("groupId", groupId);
		values.put("userIds", userIds);

		Map<String, String> params = buildTokenParams("token", token);
		String obj = request(url, params, values);
		if (CommonUtils.isNullOrEmpty(obj)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(obj);
		if (json.getInt("status") == 1) {
			return true;
		} else {
			throw new AppException(json.getInt("errorCode"));
		}

	}

	/**
	 * 获取首页数据
	 * 
	 * @param token
	 * @return
	 * @throws JSONException
	 */
	public Object[] fetchGroupMainInfo(String token) throws JSONException {
		// Each list stays null unless the matching array in the reply has at least one entry.
		List<IconItem> hotCategoryList = null;
		List<GroupInfo> hotGroups = null;
		List<GroupInfo> myGroups = null;

		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteGroupUrl.GET_GROUP_MAIN_INFO.getURL();
		Map<String, String> params = buildTokenParams("token", token);
		String obj = request(url, params);
		if (CommonUtils.isNullOrEmpty(obj)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(obj);
		if (json.getInt("status") != 1) {
			throw new AppException(json.getInt("errorCode"));
		}

		// All three arrays must be present. getJSONArray throws JSONException for a missing key,
		// so one absent list fails the whole call.
		JSONArray hotCategroyArray = json.getJSONArray("categoryList");
		if (hotCategroyArray != null && hotCategroyArray.length() > 0) {
			hotCategoryList = new ArrayList<IconItem>();
			for (int i = 0; i < hotCategroyArray.length(); i++) {
				IconItem item = new IconItem();
				item.parse(hotCategroyArray.getJSONObject(i));
				hotCategoryList.add(item);
			}
		}

		JSONArray hotGroupsArrays = json.getJSONArray("recommendGroupList");
		if (hotGroupsArrays != null && hotGroupsArrays.length() > 0) {
			hotGroups = new ArrayList<GroupInfo>();
			for (int i = 0; i < hotGroupsArrays.length(); i++) {
				GroupInfo group = new GroupInfo();
				group.parse(hotGroupsArrays.getJSONObject(i));
				hotGroups.add(group);
			}
		}

		JSONArray myGroupsArray = json.getJSONArray("myGroupList");
		if (myGroupsArray != null && myGroupsArray.length() > 0) {
			myGroups = new ArrayList<GroupInfo>();
			for (int i = 0; i < myGroupsArray.length(); i++) {
				GroupInfo group = new GroupInfo();
				group.parse(myGroupsArray.getJSONObject(i));
				myGroups.add(group);
			}
		}
		// Positions are fixed. Index 0 is the IconItem category list, index 1 is
		// recommendGroupList, and index 2 is myGroupList, each possibly null. Callers must cast by
		// position.
		return new Object[] { hotCategoryList, hotGroups, myGroups };
	}

	public boolean applyToGroup(String groupId, String requestContent,
			String token) throws JSONException {
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteGroupUrl.APPLY_GROUP.getURL();

		// requestContent is sent as given in the values map alongside groupId; status 1 returns
		// true and anything else throws.
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("groupId", groupId);
		values.put("requestContent", requestContent);

		Map<String, String> params = buildTokenParams("token", token);
		String obj = request(url, params, values);
		if (CommonUtils.isNullOrEmpty(obj)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		}
		JSONObject json = new JSONObject(obj);
		if (json.getInt("status") == 1) {
			return true;
		} else {
			throw new AppException(json.getInt("errorCode"));
		}
	}

}
