/*
 * Describes one feed entry both as a SQLite table schema and as a mutable Java object.
 * createTableSql holds the CREATE TABLE statement for the stream table, and the fields match its
 * columns one for one, apart from _id. Getters and setters store values without checks, so any
 * translation between a row and an object (column names, the resType enum, integer flags) is done
 * by whoever runs the SQL and fills the fields. The fields are protected, so subclasses can read
 * and write them directly.
 */
package com.gallelio.slidingmenu.dao.entity;

import com.gallelio.slidingmenu.common.BonConstants;

public class Stream {
	
	/**
	 * The statement is built by string concatenation, so every fragment except the last must end
	 * with a comma, and the last one closes the column list; the leading spaces on some fragments
	 * do not matter to SQL. _id INTEGER PRIMARY KEY aliases the SQLite rowid and gets a value
	 * automatically when an insert leaves it null. The counter defaults (0) and the res_type
	 * default (1) apply only when an insert omits those columns.
	 */
	public static String createTableSql = "CREATE TABLE stream " + 
			"(_id INTEGER PRIMARY KEY," +
			"date_time LONG," +
			"uid TEXT," + 
			"root_date_time LONG," + 
			"from_uid TEXT," +                           
			"root_uid TEXT,forward_id TEXT," + 
			"root_id TEXT," +
			"content TEXT," +
			"imgs TEXT," +
			"comment TEXT," + 
			"forward_num INTEGER DEFAULT 0,"+
			"comment_num INTEGER DEFAULT 0,"+
			"favorite_num INTEGER DEFAULT 0,"+
			"zan_num INTEGER DEFAULT 0,"+
			"is_root_delete INTEGER," +
			"is_my_friend INTEGER," +
			"master_id TEXT," +
			"commentList TEXT," +
			"is_mine INTEGER," +
			" res_type INTEGER DEFAULT 1," +
			" news_id TEXT," +
			" cat_id TEXT," +
			" zan_user TEXT," +
			" forward_user TEXT," +
			" question_category TEXT," +
			" news_icon_url TEXT," +
			" news_summary TEXT" + " )";

	protected String uid;
	/**
	 * Held as long. SQLite gives the LONG-typed date_time and root_date_time columns numeric
	 * affinity, so whole values stay stored as integers.
	 */
	protected long rootDateTime;
	protected long dateTime;
	protected String fromUid;
	protected String rootUid;
	protected String forwardId;
	protected String rootId;
	protected String content;
	protected String imgs;
	protected String comment;
	/**
	 * The four counters start at 0 in a new object, matching their DEFAULT 0 columns, so a row
	 * inserted without them and a freshly built object agree.
	 */
	protected int forwardNum;
	protected int commentNum;
	protected int favoriteNum;
	protected int zanNum;
	/**
	 * isRootDelete, isMyFriend and isMine are plain ints matching INTEGER columns, and no setter
	 * limits them to 0 or 1.
	 */
	protected int isRootDelete;
	protected int isMyFriend;
	/**
	 * Holds an enum while the res_type column is INTEGER DEFAULT 1, so storing or loading it means
	 * converting between the enum and a number outside this class; a new object leaves it null.
	 */
	protected BonConstants.ResType resType;
	protected String newsId;
	protected String catId;
	protected String zanUser;
	protected String forwardUser;
	protected String questionCategory;
	protected String newsIconUrl;
	protected String newsSummary;
	
	public int getIsRootDelete() {

		return isRootDelete;
	}
	
	public String getNewsIconUrl() {
		return newsIconUrl;
	}

	public String getRootId(){
		return rootId;
	}
	
	public int getIsMine() {
		return isMine;
	}
	protected int isMine;
	protected String masterId;
	/**
	 * Maps to the column named commentList, the one column whose name is not the snake_case form
	 * of its field.
	 */
	protected String commentList;
	public void setIsMine(int isMine) {
		this.isMine = isMine;
	}
	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}
	public void setResType(BonConstants.ResType resType) {
		this.resType = resType;
	}
	
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setIsMyFriend(int isMyFriend) {
		this.isMyFriend = isMyFriend;
	}
	public void setRootDateTime(long rootDateTime) {
		this.rootDateTime = rootDateTime;
	}
	public void setForwardNum(int forwardNum) {
		this.forwardNum = forwardNum;
	}
	
	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}
	public void setQuestionCategory(String questionCategory) {
		this.questionCategory = questionCategory;
	}
	public String getUid() {
		return uid;
	}
	public String getQuestionCategory() {
		return questionCategory;
	}
	public void setRootUid(String rootUid) {
		this.rootUid = rootUid;
	}
	public void setFavoriteNum(int favoriteNum) {
		this.favoriteNum = favoriteNum;
	}
	public String getRootUid() {
		return rootUid;
	}
	public void setCatId(String catId) {
		this.catId = catId;
	}
	public void setZanNum(int zanNum) {
		this.zanNum = zanNum;
	}
	public String getCatId() {
		return catId;
	}
	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}
	public void setIsRootDelete(int isRootDelete) {
		this.isRootDelete = isRootDelete;
	}
	public BonConstants.ResType getResType() {
		return resType;
	}
	public void setZanUser(String zanUser) {
		this.zanUser = zanUser;
	}public String getNewsId() {
		return newsId;
	}
	public void setForwardUser(String forwardUser) {
		this.forwardUser = forwardUser;
	}
	public String getZanUser() {
		return zanUser;
	}
	public void setFromUid(String fromUid) {
		this.fromUid = fromUid;
	}
	public String getForwardUser() {
		return forwardUser;
	}
	public void setForwardId(String forwardId) {
		this.forwardId = forwardId;
	}
	public int getIsMyFriend() {
		return isMyFriend;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public long getDateTime() {
		return dateTime;
	}
	public void setImgs(String imgs) {
		this.imgs = imgs;
	}public String getFromUid() {
		return fromUid;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public long getRootDateTime() {
		return rootDateTime;
	}
	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}
	public String getForwardId() {
		return forwardId;
	}
	public void setCommentList(String commentList) {
		this.commentList = commentList;
	}
	public String getContent() {
		return content;
	}
	public void setNewsSummary(String newsSummary) {
		this.newsSummary = newsSummary;
	}
	public String getImgs() {
		return imgs;
	}
	public void setNewsIconUrl(String newsIconUrl) {
		this.newsIconUrl = newsIconUrl;
	}
	public String getComment() {
		return comment;
	}
	public void setRootId(String rootId) {
		this.rootId = rootId;
	}
	public String getMasterId() {
		return masterId;
	}
	public String getCommentList() {
		return commentList;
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
	public String getNewsSummary() {
		return newsSummary;
	}
	/**
	 * The author's id, stored in the uid column. Question redirects getUid/setUid to its
	 * category, so these two reach the author's id there as well.
	 */
	public String getUserId() {
		return uid;
	}
	public void setUserId(String userId) {
		this.uid = userId;
	}
	

}
