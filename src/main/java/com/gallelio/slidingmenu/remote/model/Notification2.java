/*
 * Maps one notification JSON object onto ids, content, type and time; parseJson ignores a null
 * object and copies only the keys that are present.
 */
package com.gallelio.slidingmenu.remote.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification2 {

	private String fromId;
	private String forwardId;
	private String commentId;
	private String replyId;
	private String content;
	private String userId;
	private long dateTime;
	private int type;
	/**
	 * Filled from the JSON key id, not from a key named notificationId.
	 */
	private String notificationId;
	
	public String getNotificationId() {
		return notificationId;
	}

	public String getFromId() {
		return fromId;
	}
	
	public int getType() {
		return type;
	}
	
	public String getContent() {
		return content;
	}
	
	public String getForwardId() {
		return forwardId;
	}
	
	public String getCommentId() {
		return commentId;
	}
	
	public String getReplyId() {
		return replyId;
	}
	
	public String getUserId(){
		return userId;
	}
	
	public long getDateTime(){
		return dateTime;
	}
	
	public void parseJson(JSONObject jo) throws JSONException {
		if (jo != null) {
			if(jo.has("forwardId")) {
				forwardId = jo.getString("forwardId");
			}
			if(jo.has("commentId")) {
				commentId = jo.getString("commentId");
			}
			if(jo.has("replyId")) {
				replyId = jo.getString("replyId");
			}
			if(jo.has("content")) {
				content = jo.getString("content");
			}
			// The key is dateTime with a capital T, unlike the datetime key that the feed parsers
			// read.
			if(jo.has("dateTime")) {
				dateTime = jo.getLong("dateTime");
			}
			// Only type is null-guarded, so an explicit null leaves it at 0, while the other keys
			// pass null values straight to getString or getLong.
			if(jo.has("type") && !jo.isNull("type")) {
				type = jo.getInt("type");
			}
			if(jo.has("fromId")) {
				fromId = jo.getString("fromId");
			}
			if(jo.has("userId")) {
				userId = jo.getString("userId");
			}
			if(jo.has("id")) {
				notificationId = jo.getString("id");
			}
		}
	}
}
