/*
 * Client calls for comments and replies on a feed item. Each public method builds a URL from the
 * MARIO HTTP base and a RemoteCommentURI path, and adds the caller's token as a URL parameter
 * through buildTokenParams. It then passes the URL and parameters to the inherited request method.
 * Every reply is handled the same way: a null or empty body raises AppException with the
 * network-error string, a status other than 1 raises AppException carrying the server's errorCode,
 * and only status 1 is read further. Publishing and listing return parsed Comment objects, while
 * approving and the two deletes signal failure only by throwing.
 */
package com.gallelio.slidingmenu.remote;

import android.content.Context;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.exception.AppException;
import com.gallelio.slidingmenu.remote.model.Comment;
import com.velrilin.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentRO extends BaseRO{

	public CommentRO(Context context) {
		super(context);
	}
	
	/**
	 * Posts either a top-level comment or a reply, depending on whether replayCommentaryId is null
	 * or empty. The whole response object, not a nested field, is parsed into the returned
	 * Comment.
	 */
	public Comment publishComment(String feedId, String replayCommentaryId, String comment, String token) throws JSONException {
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP);
		Map<String, Object> params = new HashMap<String, Object>();

		
		// With no reply id the comment is attached to the feed item through forwardId. Otherwise
		// it targets the parent comment through replyCommentId, and feedId is not sent at all.
		if (CommonUtils.isNullOrEmpty(replayCommentaryId)) {
			url += RemoteCommentURI.ADD_COMMENTARY.getURL();
			params.put("forwardId", feedId);
		} else {
			url += RemoteCommentURI.ADD_REPLAY.getURL();
			params.put("replyCommentId", replayCommentaryId);
		}
		params.put("comment", comment);
		
		// The token travels in the URL parameters, while the comment fields go in the separate
		// params map passed as request's third argument.
		Map<String, String> urlParam = buildTokenParams("token", token);
		String result = null;
		result = request(url, urlParam, params);

		if (CommonUtils.isNullOrEmpty(result)) {
			// AppException must be unchecked, since these methods declare only JSONException, so
			// callers catch it separately from JSON parse failures.
			throw new AppException(context
					.getString(R.string.netconnecterror));
		}

		JSONObject json = new JSONObject(result);
		if (json.getInt("status") == 1) {
			Comment bean = new Comment();
			bean.parseJson(json);
			return bean;
		} else {
			throw new AppException(json.getInt("errorCode"));
		}
	}

	/**
	 * Fetches one page of comments. The query is built by plain concatenation without encoding;
	 * for example, feedId "42", minTime 1000 and limit 20 yield
	 * "?forwardId=42&minTime=0&maxTime=1000&limit=20".
	 */
	public List<Comment> listComments(String feedId, long minTime, int limit,
			String token, String endTime) throws JSONException {
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP)
				+ RemoteCommentURI.LIST_COMMENTARY.getURL()
				+ "?forwardId=" + feedId + "&minTime=0&maxTime="+minTime+"&limit="+limit;
		
		Map<String, String> urlParam = buildTokenParams("token", token);
		String result = null;
		result = request(url, urlParam);

		if (CommonUtils.isNullOrEmpty(result)) {
			throw new AppException(context
					.getString(R.string.netconnecterror));
		}

		// On success the list is never null and is empty when "comments" has no entries. A missing
		// "comments" key throws JSONException from getJSONArray.
		List<Comment> comments = new ArrayList<Comment>();
		JSONObject json = new JSONObject(result);

		if (json.getInt("status") == 1) {

			JSONArray array = json.getJSONArray("comments");
			Comment item;
			for (int i = 0; i < array.length(); i++) {
				item = new Comment();
				item.parseJson(array.getJSONObject(i));
				comments.add(item);
			}
		} else  {
			throw new AppException(json.getInt("errorCode"));
		}

		return comments;
	}

	/**
	 * Sets the approval status of one comment. forwardId, commentId and the int status all go in
	 * the params map, and nothing is returned.
	 */
	public void approveComment(String feedId, String commentaryId, int status, String token) throws JSONException {
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP) + RemoteCommentURI.APPROVE.getURL();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("forwardId", feedId);
		params.put("commentId", commentaryId);
		params.put("status", status);

		Map<String, String> urlParams = buildTokenParams("token",token);
		String result = request(url, urlParams, params);
		if (CommonUtils.isNullOrEmpty(result)) {
			throw new AppException(context
					.getString(R.string.netconnecterror));
		}

		JSONObject json = new JSONObject(result);
		// Only status 1 counts as success; any other value, for example 0, throws with the
		// server's errorCode.
		if (json.getInt("status") != 1 ) {
			throw new AppException(json.getInt("errorCode"));
		}
	}
	
	/**
	 * Deletes a top-level comment, sent under the key commentId.
	 */
	public void deleteComment(String commentaryId, String token) throws JSONException {
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP) + RemoteCommentURI.DELETE_COMMENTARY.getURL();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("commentId", commentaryId);
		
		Map<String, String> urlParams = buildTokenParams("token",token);
		String result = request(url, urlParams, params);
		if (CommonUtils.isNullOrEmpty(result)) {
			throw new AppException(context
					.getString(R.string.netconnecterror));
		}

		JSONObject json = new JSONObject(result);
		if (json.getInt("status") != 1 ) {
			throw new AppException(json.getInt("errorCode"));
		}
	}
	
	/**
	 * Deletes a reply, sent under replyCommentId, the same key publishComment uses for a reply's
	 * parent.
	 */
	public void deleteReply(String replayId, String token) throws JSONException {
		String url = getBaseUrl(BonConstants.ServerType.MARIO, BonConstants.ProtocolType.HTTP) + RemoteCommentURI.DELETE_REPLY.getURL();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("replyCommentId", replayId);
		
		Map<String, String> urlParams = buildTokenParams("token",token);
		String result = request(url, urlParams, params);
		if (CommonUtils.isNullOrEmpty(result)) {
			throw new AppException(context
					.getString(R.string.netconnecterror));
		}

		JSONObject json = new JSONObject(result);
		if (json.getInt("status") != 1 ) {
			throw new AppException(json.getInt("errorCode"));
		}
	}

	/**
	 * Each constant's path is "comment/" followed by its name; for example, ADD_REPLAY gives
	 * "comment/addReply", which the methods above append to the base URL.
	 */
	public static enum RemoteCommentURI {

		LIST_COMMENTARY("listComment"), ADD_COMMENTARY("addComment"), ADD_REPLAY(
				"addReply"), DELETE_COMMENTARY("delComment"), DELETE_REPLY(
				"delReply"), APPROVE("approve");

		private String uri;

		private RemoteCommentURI(String url) {
			uri = "comment" + "/" + url;
		}

		public String getURL() {
			return uri;
		}
	}

}
