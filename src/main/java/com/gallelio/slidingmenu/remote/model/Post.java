/*
 * Turns one JSON post object, including its embedded comment list, into fields exposed through
 * getters. parseJson sets a field only when its key is present, so absent keys leave defaults or
 * earlier values, with type starting at 1 rather than 0. Some keys feed two fields or override
 * earlier ones, so the order of the checks matters: resType can reset type and replace content
 * after both were read. The comment list is parsed item by item into Comment2 objects, and
 * failures there are caught so the rest of the post still parses.
 */
package com.gallelio.slidingmenu.remote.model;

import com.gallelio.slidingmenu.common.BonConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.gallelio.slidingmenu.common.CommonUtils;

public class Post {
	private long datetime;
	private long rootTime;
	private String fromUserAvatar;
	private String fromUserName;
	private String fromUserId;
	private String userAvatar;
	private String userName;
	private String userId;
	private String rootUserAvatar;
	private String rootUserName;
	private String rootUserId;
	private String forwardId;
	private String rootId;
	private String content;
	private String imgs;
	private String comment;
	private int forwardNum;
	private int commentNum;
	private int favoriteNum;
	private int zanNum;
	/**
	 * Null until a commentList key is seen; once that key is seen it is a fresh list, which is
	 * empty when the array is empty.
	 */
	private List<Comment2> comments;
	private boolean rootDeleted;
	/**
	 * Starts at 1, so a post whose JSON has no type key and whose resType is not NEWS reports 1.
	 */
	private int type = 1;
	private String favoritesId;
	
	private String questionCategory;
	private String userZans;
	private String userSpreadList;
	private String labels;
	private int fromUserType;
	private int userType;
	private String companyName;
	private String companyDuty;
	private BonConstants.ResType resType;
	private String newsId;
	private String newsIconUrl;
	private String newsTitle;
	private String catId;
	private String companyId;	
	private int companyType;	
	private int mallType;	
	private int rootUserType; 
	private boolean friend; //whether this post user is my friend

	public String getRootUserAvatar() {
		return rootUserAvatar;
	}

	public String getRootUserName() {
		return rootUserName;
	}
	
	public String getRootUserId() {
		return rootUserId;
	}
	public String getForwardId() {
		return forwardId;
	}

	public String getRootId() {
		return rootId;
	}
	
	public String getContent() {
		return content;
	}
	
	public String getImgs() {
		return imgs;
	}
	
	public String getComment() {
		return comment;
	}
	
	public int getForwardNum() {
		return forwardNum;
	}
	
	public int getCommentNum() {
		return commentNum;
	}
	
	public int getFavoriteNum() {
		
		return favoriteNum;
	}
	
	public int getZanNum() {
		return zanNum;
	}
	
	/**
	 * Returns the list field itself, so changes a caller makes to it show up in this post.
	 */
	public List<Comment2> getComments() {
		return comments;
	}
	
	public boolean isRootDeleted() {
		return rootDeleted;
	}

	public String getFromUserAvatar() {
		return fromUserAvatar;
	}
	
	public String getFromUserName(){
		return fromUserName;
	}
	
	public String getFromUserId(){
		return fromUserId;
	}
	
	public String getFavoritesId(){
		return favoritesId;
	}
	
	/**
	 * Throws JSONException for wrong-typed values or missing fallback keys everywhere except
	 * inside the commentList block, whose errors are swallowed.
	 */
	public void parseJson(JSONObject jo) throws JSONException {
		if (jo.has("datetime")) {
			datetime = jo.getLong("datetime");
		}
		if (jo.has("rootTime")) {
			rootTime = jo.getLong("rootTime");
		}

		if (jo.has("fromUserAvatar")) {
			fromUserAvatar = jo.getString("fromUserAvatar");
		}

		// A present fromUserName key makes fromUserRemark required as well; the remark is used
		// unless CommonUtils.isNullOrEmpty rejects it, and then fromUserName is read. The same
		// pattern repeats for userName and rootUserName below.
		if (jo.has("fromUserName")) {
			fromUserName = jo.getString("fromUserRemark");
			if(CommonUtils.isNullOrEmpty(fromUserName)){
				fromUserName = jo.getString("fromUserName");
			}
		}
		
		if (jo.has("fromUserId")) {
			fromUserId = jo.getString("fromUserId");
		}

		if (jo.has("userAvatar")) {
			userAvatar = jo.getString("userAvatar");
		}

		if (jo.has("userName")) {
			userName = jo.getString("userRemark");
			if(CommonUtils.isNullOrEmpty(userName)){
				userName = jo.getString("userName");
			}
		}

		if (jo.has("userId")) {
			userId = jo.getString("userId");
		}
		
		if (jo.has("rootUserAvatar")) {
			rootUserAvatar = jo.getString("rootUserAvatar");
		}
		if (jo.has("rootUserName")) {
			rootUserName = jo.getString("rootUserRemark");
			if(CommonUtils.isNullOrEmpty(rootUserName)){
				rootUserName = jo.getString("rootUserName");
			}
		}
		if (jo.has("rootUserId")) {
			rootUserId = jo.getString("rootUserId");
		}

		if (jo.has("forwardId")) {
			forwardId = jo.getString("forwardId");
		}

		if (jo.has("rootId")) {
			rootId = jo.getString("rootId");
		}
		if (jo.has("content")) {
			content = jo.getString("content");
		}
		if (jo.has("imgs")) {
			imgs = jo.getString("imgs");
		}
		if (jo.has("comment")) {
			comment = jo.getString("comment");
		}
		if (jo.has("forwardNum")) {
			forwardNum = jo.getInt("forwardNum");
		}
		if (jo.has("commentNum")) {
			commentNum = jo.getInt("commentNum");
		}

		if (jo.has("favoriteNum")) {
			favoriteNum = jo.getInt("favoriteNum");
		}
		if (jo.has("zanNum")) {
			zanNum = jo.getInt("zanNum");
		}
		if (jo.has("rootDelete")) {
			rootDeleted = jo.getBoolean("rootDelete");
		}
		if (jo.has("isFriend")) {
			friend = jo.getBoolean("isFriend");
		}

		if (jo.has("type")) {
			type = jo.getInt("type");
		}
		
		if(jo.has("favoritesId")) {
			favoritesId = jo.getString("favoritesId");
		}

		if (jo.has("commentList")) {
			// Catching Exception here means a malformed element stops the loop but keeps the
			// Comment2 objects already added, so comments can hold only the first part of the
			// array; the error is printed, not rethrown.
			try {
				// Created before getJSONArray, so the list is non-null even when reading the array
				// fails.
				comments = new ArrayList<Comment2>();
				JSONArray array = jo.getJSONArray("commentList");

				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject commentObj = array.getJSONObject(i);
						Comment2 comment = new Comment2();
						comment.parse(commentObj);
						comments.add(comment);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(jo.has("questionCategory")) {
			this.questionCategory = jo.getString("questionCategory");
		}
		
		if(jo.has("userZans") && !jo.isNull("userZans")) {
			this.userZans = jo.getString("userZans");
		}

		if(jo.has("userSpreadList") && !jo.isNull("userSpreadList")) {
			this.userSpreadList = jo.getString("userSpreadList");
		}
		
		if(jo.has("resType")) {
			// The integer indexes ResType.values() by declaration order, so for example 1 selects
			// the second constant; an out-of-range number throws ArrayIndexOutOfBoundsException,
			// which propagates out of parseJson.
			this.resType = BonConstants.ResType.values()[jo.getInt("resType")];
			// This runs after content and type were read, so a long-text post shows articleSummary
			// as its content when that key is present, and a news post gets type 0 whatever the
			// type key said.
			if (this.resType == BonConstants.ResType.LONG_TEXT) {
				if (jo.has("articleSummary")) {
					this.content = jo.getString("articleSummary");
				}	
			} else if (this.resType == BonConstants.ResType.NEWS) {
				this.type = 0;
			}
		}
		
		if(jo.has("newsId")) {
			this.newsId = jo.getString("newsId");
		}
		
		if(jo.has("catId")) {
			this.catId = jo.getString("catId");
		}
		
		if(jo.has("newsIconUrl")) {
			this.newsIconUrl = jo.getString("newsIconUrl");
		}
		
		// Keyed on newsSummary but reads newsTitle first, so both keys must exist; newsTitle is
		// kept unless CommonUtils.isNullOrEmpty rejects it, and then newsSummary fills the same
		// field, so the summary is reachable only through getNewsTitle.
		if(jo.has("newsSummary")) {
			this.newsTitle = jo.getString("newsTitle");
			if(CommonUtils.isNullOrEmpty(newsTitle)){
				newsTitle = jo.getString("newsSummary");
			}
		}
		
		// The isNull guards skip explicit JSON nulls, which has() still reports as present,
		// leaving these ints at 0 on a fresh object.
		if(jo.has("userType")&& !jo.isNull("userType")) {
			this.userType = jo.getInt("userType");
		}

		if(jo.has("fromUserType")&& !jo.isNull("fromUserType")) {
			this.fromUserType = jo.getInt("fromUserType");
		}

		if(jo.has("rootUserType")&& !jo.isNull("rootUserType")) {
			this.rootUserType = jo.getInt("rootUserType");
		}
		
		if(jo.has("companyName")) {
			this.companyName = jo.getString("companyName");
		}

		if(jo.has("companyDuty")) {
			this.companyDuty = jo.getString("companyDuty");
		}
		
		if(jo.has("labels")&& !jo.isNull("labels")) {
			labels = jo.getString("labels");
		}
		
		if(jo.has("companyId")) {
			companyId = jo.getString("companyId");
		}

		if(jo.has("companyType")&& !jo.isNull("companyType")) {
			companyType = jo.getInt("companyType");
		}
		
		if(jo.has("mallType")&& !jo.isNull("mallType")) {
			mallType = jo.getInt("mallType");
		}
	}

	public String getQuestionCategory() {
		return questionCategory;
	}
	
	public int getCompanyType(){
		return companyType;
	}
	
	public int getMallType(){
		return mallType;
	}
	
	public String getCompanyId(){
		return companyId;
	}
	
	public boolean isFriend(){
		return friend;
	}
	
	public String getUserZans(){
		return userZans;
	}
	
	public String getUserSpreadList(){
		return userSpreadList;
	}
	
	public String getCompanyName(){
		return companyName;
	}
	
	public String getCompanyDuty(){
		return companyDuty;
	}
	
	public String getLabels() {
		return labels;
	}
	
	public int getRootUserType(){
		return rootUserType;
	}
	
	public int getFromUserType(){
		return fromUserType;
	}
	
	public int getUserType(){
		return userType;
	}
	
	public String getCatId() {
		return catId;
	}
	
	public BonConstants.ResType getResType(){
		return resType;
	}
	
	public String getNewsId() {
		return newsId;
	}
	
	public String getNewsIconUrl() {
		return newsIconUrl;
	}
	
	public String getNewsTitle() {
		return newsTitle;
	}
	
	public int getType() {
		return type;
	}
	
	public long getDatetime() {
		return datetime;
	}
	
	public String getUserAvatar() {
		return userAvatar;
	}
	
	public String getUserName() {
		return userName;
	}

	public String getUserId() {
		return userId;
	}

	public long getRootTime() {
		return rootTime;
	}
}
