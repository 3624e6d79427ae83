/*
 * Wraps the friend-related remote calls: each public method builds a URL from
 * getBaseUrl(ServerType.MARIO, ProtocolType.HTTP) plus a path from the nested RemoteNewFriendURL
 * enum, sends it through the inherited request together with the token from buildTokenParams, and
 * parses the JSON reply. A null or empty reply becomes an AppException carrying the network-error
 * string, and a failed reply becomes an AppException carrying the server's errorCode. Methods
 * judge success in one of two ways: some require status == 1 and others errorCode == 0. Some pass
 * paging and ids in the query string, while others hand a parameter map to the three-argument
 * request overload.
 */
package com.gallelio.slidingmenu.remote;

import android.content.Context;

import com.gallelio.slidingmenu.common.BonConstants.ProtocolType;
import com.gallelio.slidingmenu.common.BonConstants.ServerType;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.exception.AppException;
import com.gallelio.slidingmenu.remote.model.Request;
import com.gallelio.slidingmenu.remote.model.UserProfile;
import com.gallelio.slidingmenu.remote.model.FriendRequest;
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

public class FriendsRO extends BaseRO {

	public FriendsRO(Context context) {
		super(context);
	}

	/**
	 * URL-encodes a query value as UTF-8, for example "a b" becomes "a+b". A null value is
	 * returned as null, not encoded. Java requires every platform to support UTF-8, so the checked
	 * exception is rethrown unchecked instead of being declared.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
    /***
     * @param num
     * @param start
     * @param token
     * @return
     * @throws JSONException
     */
    public  List<UserProfile>getSysRecommendUsers(int num,int start,String token) throws JSONException{
    	// This stays null unless the server returns a non-empty "list", so callers get null rather
    	// than an empty list when there are no recommendations.
    	List<UserProfile> userList=null;
    	// Paging goes in the query string; num=20 and start=40 give "?limit=20&offset=40".
    	String url=getBaseUrl(ServerType.MARIO, ProtocolType.HTTP)+RemoteNewFriendURL.SYS_RECOMMEND.getURL()+"?limit="+num+"&offset="+start;
    	String result=request(url, buildTokenParams("token",token));
    	// A null or empty body is treated as a connection failure, not as an empty result.
    	if(CommonUtils.isNullOrEmpty(result)){
    		throw new AppException(context.getString(R.string.netconnecterror));
    	}else{
    		JSONObject object =new JSONObject(result);
    		// Success here means status == 1; getInt throws JSONException if the key is missing or
    		// not numeric.
    		if (object.getInt("status")==1) {
    			JSONArray array=object.getJSONArray("list");
        		// An empty array leaves userList null instead of creating an empty list.
        		if (array!=null&&array.length()>0) {
        			userList=new ArrayList<UserProfile>();
    				for (int i = 0; i < array.length(); i++) {
    					UserProfile user=new UserProfile();
    					user.fromJson(array.getJSONObject(i));
    					userList.add(user);
    				}
    			}
    		}else {
    			throw new AppException(object.getInt("errorCode"));
    		}
    			
    	}
		
    	return userList;
    }
	/**
	 * Paged form of getMyFriends: it uses the same status == 1 check and the same "friends" array,
	 * but adds limit and offset. Unlike getSysRecommendUsers, it returns an empty list rather than
	 * null when the array is empty.
	 */
	public List<FriendRequest> getFriendsPage(String token, int limit, int offset)throws JSONException {
		String url = getBaseUrl(ServerType.MARIO, ProtocolType.HTTP)
				+ RemoteNewFriendURL.List_MY_FRIENDS_PAGE.getURL() + "?limit="+limit+"&offset="+offset;
		String result = request(url, buildTokenParams("token", token));
		if (CommonUtils.isNullOrEmpty(result)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		} else {
			JSONObject object = new JSONObject(result);
			if(object.getInt("status")!=1)
				throw new AppException(object.getInt("errorCode"));
        	
			List<FriendRequest>tempList = new ArrayList<FriendRequest>();
			// getJSONArray throws JSONException when "friends" is absent or not an array, so a
			// success reply must always include it.
			JSONArray reqArray = object.getJSONArray("friends");
			for (int i = 0; i < reqArray.length(); i++) {
				FriendRequest request = new FriendRequest();
				request.fromJson(reqArray.getJSONObject(i));
				tempList.add(request);
			}
			return tempList;
		}
	}
    /***
     * 搜索用户
     * @param queryValue
     * @param offset
     * @param limit
     * @param token
     * @return
     * @throws JSONException
     */
    public  List<UserProfile>  searchUsersByKeyword(String queryValue,int offset,int limit,String token) throws JSONException{
    	// queryValue is appended as given, and encodeParam is not applied here, so any encoding of
    	// the keyword is left to the caller.
    	String url = getBaseUrl(ServerType.MARIO, ProtocolType.HTTP)
				+ RemoteNewFriendURL.FIND_USER_BY_KEYWORDS.getURL() + "?keyword="+queryValue+"&offset="+offset+"&limit="+limit;
		String result = request(url, buildTokenParams("token", token));
		if (CommonUtils.isNullOrEmpty(result)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		} else {
			JSONObject object = new JSONObject(result);
			// This endpoint is judged by errorCode == 0, not by status, so the reply must carry
			// errorCode even on success or getInt throws.
			if(object.getInt("errorCode")!=0)
				throw new AppException(object.getInt("errorCode"));
        	
			List<UserProfile>tempList = new ArrayList<UserProfile>();
			JSONArray reqArray = object.getJSONArray("list");
			for (int i = 0; i < reqArray.length(); i++) {
				UserProfile user = new UserProfile();
				user.fromJson(reqArray.getJSONObject(i));
				tempList.add(user);
			}
			return tempList;
		}
    }
    /**
     * Sends friendStatus and friendId in the query string. Nothing from the reply is used beyond
     * errorCode, so a normal return means the server accepted the change.
     */
    public  void  setFriendAttention(int friendStatus,String friendId,String token)throws JSONException {
    	String url = getBaseUrl(ServerType.MARIO, ProtocolType.HTTP)
				+ RemoteNewFriendURL.FRIEND_ATTENTION.getURL() + "?status="+friendStatus+"&friendId="+friendId;
		String result = request(url, buildTokenParams("token", token));
		if (CommonUtils.isNullOrEmpty(result)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		} else {
			JSONObject object = new JSONObject(result);
			if(object.getInt("errorCode")!=0)
				throw new AppException(object.getInt("errorCode"));
		}
    }
	/***
	 * 发送添加好友请求
	 * @param targetUid
	 * @param requestContent
	 * @param relationType
	 * @param sourceType
	 * @param token
	 * @throws JSONException
	 */
	public  void askToAddFriend(String targetUid,String requestContent,int relationType,int sourceType,String token) throws JSONException{
		String url = getBaseUrl(ServerType.MARIO, ProtocolType.HTTP)
				+ RemoteNewFriendURL.ASK.getURL();
		// These values travel as a parameter map through the three-argument request overload, not
		// in the URL; the two int arguments are boxed to Integer by the put calls.
		Map<String,Object> params=new HashMap<String,Object>();
		params.put("targetUid", targetUid);
		params.put("requestContent", requestContent);
		params.put("relationType", relationType);
		params.put("sourceType", sourceType);
		String result = request(url, buildTokenParams("token", token),params);
		if (CommonUtils.isNullOrEmpty(result)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		} else {
			JSONObject object = new JSONObject(result);
			if(object.getInt("errorCode")!=0)
				throw new AppException(object.getInt("errorCode"));
		}
	}
	/***
	 * 回复好友请求
	 * @param requestId
	 * @param operation
	 * @param replyContent
	 * @param token
	 * @throws JSONException
	 */
	public  boolean answerFriendRequest(String requestId,int operation,String replyContent,String token) throws JSONException{
		// Returns true on success. Every failure path throws, so false is never returned.
		String url = getBaseUrl(ServerType.MARIO, ProtocolType.HTTP)
				+ RemoteNewFriendURL.ANSWER.getURL();
		Map<String,Object> params=new HashMap<String,Object>();
		params.put("requestId", requestId);
		params.put("operation", operation);
		params.put("replyContent", replyContent);
		String result = request(url, buildTokenParams("token", token),params);
		if (CommonUtils.isNullOrEmpty(result)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		} else {
			JSONObject object = new JSONObject(result);
			// Unlike askToAddFriend, this reply is checked with status == 1 rather than errorCode
			// == 0.
			if(object.getInt("status")!=1)
				throw new AppException(object.getInt("errorCode"));
		}
		return true;
	}
	/***
	 * 修改备注
	 * @param friendId
	 * @param remark
	 * @param token
	 * @return
	 * @throws UnsupportedEncodingException 
	 * @throws JSONException 
	 */
	public boolean  changeFriendRemark(String userId,String friendId,String remark,String token) throws UnsupportedEncodingException, JSONException{
		// Only remark is URL-encoded, directly with URLEncoder, which throws NullPointerException
		// for a null remark. userId and friendId are appended unencoded.
		String url = getBaseUrl(ServerType.MARIO, ProtocolType.HTTP)
				+ RemoteNewFriendURL.CHANGE_REMARK.getURL()+"?myId="+userId+"&friendId="+friendId+"&remark="+URLEncoder.encode(remark,"utf-8");
		String result = request(url, buildTokenParams("token", token));
		if (CommonUtils.isNullOrEmpty(result)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		} else {
			JSONObject object = new JSONObject(result);
			// Any status other than 1 throws with the server's errorCode; status 1 returns true,
			// so false is never returned.
			if(object.getInt("status")!=1)
				throw new AppException(object.getInt("errorCode"));
			else
				return true;
		}
	}
	/***
	 * get Friend Requests List
	 * @param top
	 * @param start
	 * @param token
	 * @return
	 * @throws JSONException
	 */
	public  List<Request> getFriendRequests(int top,int start,String token) throws JSONException{
		// Unlike the other calls, an empty reply does not throw here: tempList stays null and null
		// is returned. A non-empty reply is checked with errorCode == 0 and yields a list that may
		// be empty.
		String url = getBaseUrl(ServerType.MARIO, ProtocolType.HTTP)
				+ RemoteNewFriendURL.LIST_REQUESTS.getURL() + "?limit="+top+"&offset="+start;
		String result = request(url, buildTokenParams("token", token));
		List<Request> tempList=null;
		if (!CommonUtils.isNullOrEmpty(result)) {
			JSONObject object = new JSONObject(result);
			if(object.getInt("errorCode")!=0)
				throw new AppException(object.getInt("errorCode"));
        	
			tempList=new ArrayList<Request>();
			JSONArray reqArray = object.getJSONArray("list");
			for (int i = 0; i < reqArray.length(); i++) {
				Request request = new Request();
				request.fromJson(reqArray.getJSONObject(i));
				tempList.add(request);
			}
			
		}
		return tempList;
	}
	/***
	 * get my Friends
	 * @param token
	 * @return
	 * @throws JSONException 
	 */
	public  List<FriendRequest> getMyFriends(String token) throws JSONException{
		// Fetches the whole friend list in one call with no paging parameters; see getFriendsPage
		// for the paged variant.
		String url = getBaseUrl(ServerType.MARIO, ProtocolType.HTTP)
				+ RemoteNewFriendURL.LIST_MY_FRIENDS.getURL();
		String result = request(url, buildTokenParams("token", token));
		if (CommonUtils.isNullOrEmpty(result)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		} else {
			JSONObject object = new JSONObject(result);
			if(object.getInt("status")!=1)
				throw new AppException(object.getInt("errorCode"));
        	
			List<FriendRequest>tempList = new ArrayList<FriendRequest>();
			JSONArray reqArray = object.getJSONArray("friends");
			for (int i = 0; i < reqArray.length(); i++) {
				FriendRequest request = new FriendRequest();
				request.fromJson(reqArray.getJSONObject(i));
				tempList.add(request);
			}
			return tempList;
		}
	}
	
	/***
	 * 按标签查找用户
	 * @param labels
	 * @param top
	 * @param start
	 * @param token
	 * @return
	 * @throws JSONException 
	 */
	public  List<UserProfile> findUsersByLabels(String labels,int top,int start,String token) throws JSONException{
		// labels goes through encodeParam, so reserved characters are percent-encoded; for example
		// "a,b" is sent as "a%2Cb".
		String url = getBaseUrl(ServerType.MARIO, ProtocolType.HTTP)
				+ RemoteNewFriendURL.GET_USER_BY_LABELS.getURL()+ "?labels="+encodeParam(labels)+"&limit="+top+"&offset="+start;
		String result = request(url, buildTokenParams("token", token));
		if (CommonUtils.isNullOrEmpty(result)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		} else {
			JSONObject object = new JSONObject(result);
			if(object.getInt("errorCode")!=0)
				throw new AppException(object.getInt("errorCode"));
        	
			List<UserProfile>tempList = new ArrayList<UserProfile>();
			JSONArray reqArray = object.getJSONArray("list");
			for (int i = 0; i < reqArray.length(); i++) {
				UserProfile user = new UserProfile();
				user.fromJson(reqArray.getJSONObject(i));
				tempList.add(user);
			}
			return tempList;
		}
	}
	/***
	 * 摆脱
	 * @param targetUid
	 * @param token
	 * @throws JSONException 
	 */
	public  void decoupleFriend(String targetUid,String token) throws JSONException{
		// targetUid is sent in the parameter map, not the URL. Success is errorCode == 0, and the
		// rest of the reply is ignored.
		String url = getBaseUrl(ServerType.MARIO, ProtocolType.HTTP)
				+ RemoteNewFriendURL.DECOUPLED.getURL();
		Map<String,Object> params=new HashMap<String,Object>();
		params.put("targetUid", targetUid);
		String result = request(url, buildTokenParams("token", token),params);
		if (CommonUtils.isNullOrEmpty(result)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		} else {
			JSONObject object = new JSONObject(result);
			if(object.getInt("errorCode")!=0)
				throw new AppException(object.getInt("errorCode"));
		}
	}
	/*** 
	 * 大家可能认识
	 * @param top
	 * @param start
	 * @param token
	 * @return
	 * @throws JSONException 
	 */
	public  List<UserProfile> getFriendRecommendations(int top,int start,String token) throws JSONException{
		// Follows the same pattern as getSysRecommendUsers: status == 1 is required, and an empty
		// "list" returns null rather than an empty list.
		List<UserProfile> userList=null;
		String url=getBaseUrl(ServerType.MARIO, ProtocolType.HTTP)+RemoteNewFriendURL.MAY_KNOW.getURL()+"?limit="+top+"&offset="+start;
		String result=request(url, buildTokenParams("token",token));
		if(CommonUtils.isNullOrEmpty(result)){
			throw new AppException(context.getString(R.string.netconnecterror));
		}else{
			JSONObject object =new JSONObject(result);
			if (object.getInt("status")!=1)
				throw new AppException(object.getInt("errorCode"));
        	
			JSONArray array=object.getJSONArray("list");
    		if (array!=null&&array.length()>0) {
    			userList=new ArrayList<UserProfile>();
				for (int i = 0; i < array.length(); i++) {
					UserProfile user=new UserProfile();
					user.fromJson(array.getJSONObject(i));
					userList.add(user);
				}
			}
		}
		return userList;
	}
	/***
	 * 附近的人
	 * @param lbsInfo
	 * @param token
	 * @return
	 * @throws JSONException 
	 */
	public  List<UserProfile> findNearbyUsers(String lbsInfo,String token) throws JSONException{
		// lbsInfo is forwarded unchanged as a map parameter, so its format is whatever the caller
		// and server agree on.
		String url = getBaseUrl(ServerType.MARIO, ProtocolType.HTTP)
				+ RemoteNewFriendURL.NEARBY.getURL();
		Map<String,Object> params=new HashMap<String,Object>();
		params.put("lbsInfo", lbsInfo);
		String result = request(url, buildTokenParams("token", token),params);
		if (CommonUtils.isNullOrEmpty(result)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		} else {
			JSONObject object = new JSONObject(result);
			if(object.getInt("errorCode")!=0)
				throw new AppException(object.getInt("errorCode"));
		
			List<UserProfile>tempList = new ArrayList<UserProfile>();
			JSONArray reqArray = object.getJSONArray("list");
			for (int i = 0; i < reqArray.length(); i++) {
				UserProfile user = new UserProfile();
				user.fromJson(reqArray.getJSONObject(i));
				tempList.add(user);
			}
			return tempList;
		}
	}
	/***
	 * 添加friend页面信息
	 * @param token
	 * @return
	 * @throws JSONException
	 */
	public int[] getFriendPageInfo(String token)throws JSONException {
		// Returns a two-element array where index 0 is syncDays and index 1 is friendNums. Both
		// keys must be present as integers, or getInt throws JSONException.
		String url = getBaseUrl(ServerType.MARIO, ProtocolType.HTTP)
				+ RemoteNewFriendURL.ADD_FRIEND_PAGE_INFO.getURL();
		String result = request(url, buildTokenParams("token", token));
		if (CommonUtils.isNullOrEmpty(result)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		} else {
			JSONObject object = new JSONObject(result);
			if(object.getInt("status")!=1)
				throw new AppException(object.getInt("errorCode"));
        
			return new int[]{object.getInt("syncDays"),object.getInt("friendNums")};
		}
	}
	/***
	 * 共同好友
	 * @param friendId
	 * @param token
	 * @return
	 * @throws JSONException
	 */
	public List<UserProfile> getCommonFriends(String friendId,String token)throws JSONException {
		// friendId is sent under the query name otherUserId, unencoded.
		String url = getBaseUrl(ServerType.MARIO, ProtocolType.HTTP)
				+ RemoteNewFriendURL.GET_COMMON_FRIEND.getURL()+"?otherUserId="+friendId;
		String result = request(url, buildTokenParams("token", token));
		if (CommonUtils.isNullOrEmpty(result)) {
			throw new AppException(context.getString(R.string.netconnecterror));
		} else {
			JSONObject object = new JSONObject(result);
			if(object.getInt("errorCode")!=0)
				throw new AppException(object.getInt("errorCode"));
        	
			List<UserProfile>tempList = new ArrayList<UserProfile>();
			JSONArray reqArray = object.getJSONArray("list");
			for (int i = 0; i < reqArray.length(); i++) {
				UserProfile user = new UserProfile();
				user.fromJson(reqArray.getJSONObject(i));
				tempList.add(user);
			}
			return tempList;
		}
	}
	
	
	
	/**
	 * Remote API enum
	 */
	public enum  RemoteNewFriendURL{
		LIST_MY_FRIENDS("listFriends"),
		SYS_RECOMMEND("getSystemRecommend"),
		ASK("ask"),
		LIST_REQUESTS("requestsList"),
		MAY_KNOW("getFriendRecommendList"),
		ADD_FRIEND_PAGE_INFO("getFriendPageInfo"),
		NEARBY("findNearbyUsers"),
		GET_USER_BY_LABELS("findUserByLabels"),
		ANSWER("answer"),
		FIND_USER_BY_KEYWORDS("getKeywordUser"),
		GET_COMMON_FRIEND("getCommonFriendList"),
		DECOUPLED("decouple"),
		CHANGE_REMARK("upt_friend_remarks"),
		FRIEND_ATTENTION("friendGuanzhuStatus"),
		List_MY_FRIENDS_PAGE("pageFriends")
		;
		/**
		 * This is an instance field initialised before the constructor body runs, so NAMESPACE is
		 * already set when the constructor builds url.
		 */
		private String NAMESPACE="baJieFriends";
		private String url;
		private RemoteNewFriendURL(String url){
			this.url=NAMESPACE+"/"+url;
		}
		/**
		 * Returns the namespaced path that the constructor built, not the bare name passed to it.
		 */
		public String getURL() {
			return url;
		}
	}
}
