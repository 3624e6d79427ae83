/*
 * Flattens one JSON feed entry into plain fields that the getters expose. parseJson reads each key
 * only when it is present, so a reused instance keeps old values for keys the new object lacks,
 * and on a fresh object ints and longs stay 0 and booleans false. Several fields have more than
 * one source key and the later read wins, so the order of the checks inside parseJson decides the
 * final title, summary, content and display names. isFavorite is the only field with a setter, so
 * callers can change it after parsing.
 */
package com.gallelio.slidingmenu.remote.model;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedItem {
	private String forwardId;
	private String rootId;
	private String userId;
	private String userAvatar;
	private String userName;
	private String rootUserId;
	private String rootUserName;
	private String rootUserAvatar;
	private String content;
	private String comment;
	private String imgs;
	private int type;
	private String plusContent;
	private String articleImgs;
	private String newsId;
	private String newsIconUrl;
	private String newsSummary;
	private long datetime;
	
	private long rootTime;
	private boolean rootDeleted;
	
	/**
	 * Kept as the int flag the JSON gives; getIsFavorite and setIsFavorite read and write it
	 * unchanged.
	 */
	private int isFavorite;
	private int invited;
	private String invitorList;
	private String invitor;
	private String questionCategory;
	private String questionCategoryId;
	private String companyName;
	private String companyDuty;
	private String labels;
	private String title;
	private String catId;
	private String userZans;
	private String userSpreadList;
	private int commentNum;
	private int userType;
	private int rootUserType;
	/**
	 * Set from an integer in the JSON used as the enum's ordinal, so the server's numbering must
	 * match the declaration order of BonConstants.ResType.
	 */
	private BonConstants.ResType resType;
	private String companyId;
	private int companyType;
	private int mallType;
	
	
	public String getUserId() {
		return userId;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public String getUserName() {
		return userName;
	}

	public long getRootTime() {
		return rootTime;
	}
	public String getRootUserId() {
		return rootUserId;
	}
	public String getRootUserName() {
		return rootUserName;
	}
	
	public String getRootUserAvatar() {
		return rootUserAvatar;
	}

	public String getForwardId() {
		return forwardId;
	}

	public String getComment() {
		return comment;
	}
	
	public String getContent() {
		return content;
	}
	
	public String getImgs() {
		return imgs;
	}
	
	public boolean isRootDeleted() {
		return rootDeleted;
	}

	
	public String getRootId() {
		return rootId;
	}
	
	public String getTitle() {
		return title;
	}

	public int getInvited(){
		return invited;
	}
	
	public void setIsFavorite(int isFav){
		isFavorite = isFav;
	}
	/**
	 * Throws JSONException when a checked key holds a value of the wrong type or when a fallback
	 * key it also needs is absent; fields assigned before the failure keep their new values.
	 */
	public void parseJson(JSONObject jo) throws JSONException {
		if(jo.has("isFavorite")) {
			this.isFavorite = jo.getInt("isFavorite");
		}
		
		if (jo.has("userAvatar")) {

			userAvatar = jo.getString("userAvatar");
		}

		if (jo.has("userId")) {
			userId = jo.getString("userId");
		}

		// The presence of userName triggers a read of userRemark first, so userRemark must also
		// exist or getString throws JSONException; the remark is kept unless
		// CommonUtils.isNullOrEmpty rejects it, in which case userName is read instead.
		if (jo.has("userName")) {
			userName = jo.getString("userRemark");
			if(CommonUtils.isNullOrEmpty(userName)){
				userName = jo.getString("userName");
			}
		}
		
		if (jo.has("rootUserId")) {
			rootUserId = jo.getString("rootUserId");
		}
		
		if (jo.has("rootUserAvatar")) {
			rootUserAvatar = jo.getString("rootUserAvatar");
		}
		// Same remark-first rule as for userName, applied to rootUserRemark and rootUserName.
		if (jo.has("rootUserName")) {
			rootUserName = jo.getString("rootUserRemark");
			if(CommonUtils.isNullOrEmpty(rootUserName)){
				rootUserName = jo.getString("rootUserName");
			}
		}
		if (jo.has("content")) {
			content = jo.getString("content");
		}
		if (jo.has("comment")) {
			comment = jo.getString("comment");
		}
		if (jo.has("datetime")) {
			datetime = jo.getLong("datetime");
		}
		
		// The JSON key is rootDelete while the field is rootDeleted.
		if (jo.has("rootDelete")) {
			rootDeleted = jo.getBoolean("rootDelete");
		}

		if (jo.has("forwardId")) {
			forwardId = jo.getString("forwardId");
		}
		
		if (jo.has("rootTime")) {
			rootTime = jo.getLong("rootTime");
		}
		
		if (jo.has("imgs")) {
			imgs = jo.getString("imgs");
		}
		
		if (jo.has("rootId")) {
			rootId = jo.getString("rootId");
		}
		
		if (jo.has("type")) {
			type = jo.getInt("type");
		}
		
		if (jo.has("articleImgs")) {
			articleImgs = jo.getString("articleImgs");
		}
		
		if(jo.has("resType")) {
			// The integer is an index into ResType.values(): for example 0 gives the first
			// declared constant, and a number below 0 or past the last constant throws
			// ArrayIndexOutOfBoundsException rather than JSONException.
			this.resType = BonConstants.ResType.values()[jo.getInt("resType")];
			// For long-text items the article keys replace the content read above; the title and
			// newsSummary set here can still be overwritten by the newsTitle and newsSummary keys
			// further down, because those checks run later.
			if (this.resType == BonConstants.ResType.LONG_TEXT) {
				if (jo.has("articleTitle")) {
					this.title = jo.getString("articleTitle");
				}
				if (jo.has("articleSummary")) {
					this.newsSummary = jo.getString("articleSummary");
				}
				if (jo.has("articleContent")) {
					this.content = jo.getString("articleContent");
				}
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
		
		if(jo.has("newsSummary")) {
			this.newsSummary = jo.getString("newsSummary");
		}
		
		if(jo.has("newsTitle")) {
			this.title = jo.getString("newsTitle");
		}
		
		// has() is true for a key holding JSON null, so the isNull check skips explicit nulls and
		// leaves the int at its previous value, which is 0 on a fresh object.
		if(jo.has("userType")&& !jo.isNull("userType")) {
			this.userType = jo.getInt("userType");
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
			this.labels = jo.getString("labels");
		}		
		// Invitation data lives in a nested question object, and only invitor, invitorList and
		// isInvited are read from it; isInvited has no null check, so a JSON null there makes
		// getInt throw JSONException.
		if(jo.has("question")&& !jo.isNull("question")){
			JSONObject questionJo = jo.getJSONObject("question");
			if(questionJo.has("invitor")&& !questionJo.isNull("invitor")) {
			    this.invitor = questionJo.getString("invitor");
			}
			if(questionJo.has("invitorList")&& !questionJo.isNull("invitorList")) {
				this.invitorList = questionJo.getString("invitorList");
			}
			if(questionJo.has("isInvited")) {
				this.invited = questionJo.getInt("isInvited");
			}
			
		}
		
		
		if(jo.has("plusContent")&& !jo.isNull("plusContent")) {
			this.plusContent = jo.getString("plusContent");
		}
		
		if(jo.has("questionCategory")&& !jo.isNull("questionCategory")) {
			this.questionCategory = jo.getString("questionCategory");
		}
		
		if(jo.has("userZans") && !jo.isNull("userZans")) {
			this.userZans = jo.getString("userZans");
		}

		if(jo.has("userSpreadList") && !jo.isNull("userSpreadList")) {
			this.userSpreadList = jo.getString("userSpreadList");
		}

		if(jo.has("commentNum")) {
			this.commentNum = jo.getInt("commentNum");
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
		
		if(jo.has("questionCategoryId")) {
			this.questionCategoryId = jo.getString("questionCategoryId");
		}
	}

	public String getInvitorList() {
		return invitorList;
	}

	public String getPlusContent() {
		return plusContent;
	}
	
	public String getQuestionCategoryId() {
		return questionCategoryId;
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
	
	public String getUserZans(){
		return userZans;
	}
	
	public String getUserSpreadList(){
		return userSpreadList;
	}
	
	public int getCommentNum(){
		return commentNum;
	}
	
	public String getQuestionCategory(){
		return questionCategory;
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
	
	public String getInvitor() {
		return invitor;
	}
	
	public int getUserType() {
		return userType;
	}
	
	public int getRootUserType() {
		return rootUserType;
	}
	
	public String getArticleImgs() {
		return articleImgs;
	}
	
	public int getIsFavorite() {
		return isFavorite;
	}
	
	public String getCatId() {
		return catId;
	}
	
	public BonConstants.ResType getResType() {
		return resType;
	}
	
	public String getNewsId() {
		return newsId;
	}
	
	public String getNewsIconUrl() {
		return newsIconUrl;
	}
	public String getNewsSummary() {
		return newsSummary;
	}
	
	public int getType() {
		return type;
	}
	
	public long getDatetime() {
		return datetime;
	}
}
