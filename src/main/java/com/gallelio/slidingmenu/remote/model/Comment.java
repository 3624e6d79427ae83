/*
 * Holds one comment and, through replies, a tree of nested comments, filled from a JSONObject by
 * parseJson and then read through getters. Each key is copied only when present, so absent keys
 * leave a field as it was: null for strings and 0 for numbers on a new instance. Display names
 * fall back from a remark to a plain name. Each level of replies is parsed recursively and sorted
 * oldest first by createTime.
 */
package com.gallelio.slidingmenu.remote.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.gallelio.slidingmenu.common.CommonUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment {
	
	private String commentId;
	
	private String forwardId;
	
	private String fromUserId;
	
	private String fromUserRemark;
	
	private String fromUserAvatar;
	
	private int fromUserType;
	
	private String userId;
	
	private String userRemark;
	
	private String userAvatar;
	
	private int userType;
	
	private String content;
	
	private long createTime;
	
	private int type;
	
	private List<Comment> replies; 
	
	private String replyRootId;
	
	private String replyParentId;
	
	private String rootId;
	
	private String fromUserCompanyName;
	
	private int companyType;
	
	private int mallType;
	
	private String companyId;
	
	private String fromUserCompanyDuty;
	
	private int accepted;
	
	private int acceptCount;
	
	public int getAccepted() {
		return accepted;
	}

	/**
	 * Expects a non-null object. getInt and getLong throw JSONException when a present key holds a
	 * value they cannot convert, which ends parsing with the earlier fields already set.
	 */
	public void parseJson(JSONObject object) throws JSONException {
		if (object.has("rootId")) {
			rootId = object.getString("rootId");
		}
		if (object.has("commentId")) {
			commentId = object.getString("commentId");
		}
		if (object.has("forwardId")) {
			forwardId = object.getString("forwardId");
		}
		if (object.has("fromUserId")) {
			fromUserId = object.getString("fromUserId");
		}
		// The remark is only considered when fromUserName exists; if isNullOrEmpty accepts it, the
		// name is used instead, so remark "" with name "abc" gives "abc". The check reads the
		// field, so a remark kept from an earlier parse is not replaced.
		if (object.has("fromUserName")) {
			if (object.has("fromUserRemark")) {
				fromUserRemark = object.getString("fromUserRemark");
			}
			if (CommonUtils.isNullOrEmpty(fromUserRemark)) {
				// 没有备注姓名则使用名字代替
				fromUserRemark = object.getString("fromUserName");
			}
		}
		if (object.has("fromUserAvatar")) {
			fromUserAvatar = object.getString("fromUserAvatar");
		}
		if (object.has("content")) {
			content = object.getString("content");
		}
		if (object.has("createTime")) {
			createTime = object.getLong("createTime");
		}
		if (object.has("type")) {
			type = object.getInt("type");
		}
		if (object.has("userId")) {
			userId = object.getString("userId");
		}
		// Same fallback as for the sender, using the userRemark and userName keys.
		if (object.has("userName")) {
			if (object.has("userRemark")) {
				userRemark = object.getString("userRemark");
			}
			if (CommonUtils.isNullOrEmpty(userRemark)) {
				// 没有备注姓名则使用名字代替
				userRemark = object.getString("userName");
			}
		}
		
		if(object.has("userAvatar")) {
			userAvatar = object.getString("userAvatar");
		}
		if (object.has("replyParentId")) {
			replyParentId = object.getString("replyParentId");
		}
		if (object.has("replyRootId")) {
			replyRootId = object.getString("replyRootId");
		}
		// isNull guards against a JSON null; the value's text is parsed into a new JSONArray, and
		// an empty array leaves replies unchanged.
		if (object.has("replies") && !object.isNull("replies")) {
			String strValue = object.getString("replies");
			JSONArray replies = new JSONArray(strValue);
			if (replies != null && replies.length() > 0) {
				// Elements are added straight to the field, so a JSONException from one reply
				// leaves a partial, unsorted list behind.
				this.replies = new ArrayList<Comment>();
				for (int i = 0; i < replies.length(); ++i) {
					Comment reply = new Comment();
					// Recursion: each reply sorts its own replies before it is added here.
					reply.parseJson(replies.getJSONObject(i));
					this.replies.add(reply);
				}
				// 按时间顺序排列
				Collections.sort(this.replies, new Comparator<Comment>() {

					// Long.compare gives the right sign for any two timestamps, where subtracting
					// and casting to int could overflow. Times 300, 100, 200 become 100, 200, 300,
					// and the stable Collections.sort keeps equal times in array order.
					private int compareByCreateTime(Comment obj1, Comment obj2) {
						return Long.compare(obj1.getCreateTime(), obj2.getCreateTime());
					}

					@Override
					public int compare(Comment obj1, Comment obj2) {
						return compareByCreateTime(obj1, obj2);
					}

				});
			}
		}
		
		// getInt throws on a JSON null, so the isNull check leaves the field at its default
		// instead; the type and company keys below use the same guard.
		if (object.has("fromUserType") && !object.isNull("fromUserType")) {
			fromUserType = object.getInt("fromUserType");
		}
		
		if (object.has("userType") && !object.isNull("userType")) {
			userType = object.getInt("userType");
		}
		
		if (object.has("fromUserCompanyName") && !object.isNull("fromUserCompanyName")) {
			fromUserCompanyName = object.getString("fromUserCompanyName");
		}
		
		if (object.has("fromUserCompanyDuty") && !object.isNull("fromUserCompanyDuty")) {
			fromUserCompanyDuty = object.getString("fromUserCompanyDuty");
		}
		
		if(object.has("companyId")) {
			companyId = object.getString("companyId");
		}
		
		if (object.has("companyType") && !object.isNull("companyType")) {
			companyType = object.getInt("companyType");
		}
		
		if (object.has("mallType") && !object.isNull("mallType")) {
			mallType = object.getInt("mallType");
		}
		
		// The isAccept and acceptNum keys feed accepted and acceptCount.
		if(object.has("isAccept")) {
			accepted = object.getInt("isAccept");
		}
		
		if(object.has("acceptNum")) {
			acceptCount = object.getInt("acceptNum");
		}
	}

	public int getAcceptCount() {
		return acceptCount;
	}

	public int getCompanyType() {
		return companyType;
	}

	public int getMallType() {
		return mallType;
	}

	public String getCompanyId() {
		return companyId;
	}

	public String getFromUserCompanyName() {
		return fromUserCompanyName;
	}

	public String getFromUserCompanyDuty() {
		return fromUserCompanyDuty;
	}

	public int getFromUserType() {
		return fromUserType;
	}

	public int getUserType() {
		return userType;
	}

	public String getCommentId() {
		return commentId;
	}

	public String getForwardId() {
		return forwardId;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public String getFromUserRemark() {
		return fromUserRemark;
	}

	public String getFromUserAvatar() {
		return fromUserAvatar;
	}

	public String getContent() {
		return content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getType() {
		return type;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserRemark() {
		return userRemark;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	/**
	 * Returns the stored list itself, which parseJson leaves either null or non-empty.
	 */
	public List<Comment> getReplies() {
		return replies;
	}

	public String getReplyRootId() {
		return replyRootId;
	}

	public String getReplyParentId() {
		return replyParentId;
	}

	public String getRootId() {
		return rootId;
	}
}
