/*
 * Describes the detailed view of a feed entry both as the stream_detail table schema and as a
 * mutable Java object, in the same pattern as Stream but with its own fields and types. An object
 * is filled either through the eighteen-argument constructor or through the no-argument
 * constructor plus setters. isRootDelete and commentNum have no setters, so the full constructor
 * is the only way to give them values. Nothing here reads or writes the database; the getters
 * return fields unchanged.
 */
package com.gallelio.slidingmenu.dao.entity;

import com.gallelio.slidingmenu.common.BonConstants;

public class StreamDetail {
	/**
	 * Unlike the stream table, res_type and the count columns here have no defaults, so an insert
	 * that omits them stores NULL. forward_num is TEXT, matching its String field, while
	 * comment_num is INTEGER. The column isinvited has no underscore, and question_category_id has
	 * no field in this class.
	 */
	public static String createTableSql = "CREATE TABLE stream_detail " + 
			"(_id INTEGER PRIMARY KEY," +
			"date_time LONG," +
			"uid TEXT," + 
			"root_date_time LONG," + 
			"root_uid TEXT," +
			"forward_id TEXT," + 
			"root_id TEXT," +
			"content TEXT," +
			"imgs TEXT," +
			"comment TEXT," + 
			"is_root_delete INTEGER," +
			"master_id TEXT," +
			"is_mine INTEGER," +
			" res_type INTEGER," +
			" news_id TEXT," +
			" cat_id TEXT," +
			"article_imgs TEXT," +
			"news_icon_url TEXT," +
			" news_summary TEXT," +
			" isinvited INTEGER," +
			" plus_content TEXT," +
			" invitor_plus TEXT," +
			" news_title TEXT," +
			"question_category TEXT," +
			" zan_user TEXT," +
			" question_category_id TEXT," +
			" forward_num TEXT," +
			" comment_num INTEGER,"+
			" is_favorite INTEGER ," +
			"invitor TEXT" + " )";
	private long dateTime;
	private String uid;
	private String content;
	private String imgs;
	private String comment;
	private String rootId;
	private long rootDateTime;
	private String rootUid;
	private String forwardId;
	private String masterId;
	/**
	 * Held as a String here, unlike the int in Stream, while its is_root_delete column is declared
	 * INTEGER; it has no setter, so only the full constructor assigns it.
	 */
	private String isRootDelete;
	private String articleImgs;
	private String newsSummary;
	private String newsIconUrl;
	private String catId;
	private String newsTitle;
	private BonConstants.ResType resType;
	/**
	 * isInvited and isFavorite are ints for the INTEGER columns isinvited and is_favorite, and
	 * nothing limits them to 0 or 1.
	 */
	private int isInvited;
	private String questionCategory;
	/**
	 * Has no setter, so it stays 0 unless the full constructor supplies it.
	 */
	private int commentNum;
	/**
	 * Kept as text to match the TEXT column forward_num, so any arithmetic on it needs parsing
	 * first.
	 */
	private String forwardNum;
	private int isMine;
	private int isFavorite;
	private String newsId;
	private String plusContent;
	private String invitor;
	private String invitorPlus;
	private String zanUser;
	/**
	 * Has a getter and a setter but no column in stream_detail, so this schema does not store it.
	 */
	private int zanNum;
	
	/**
	 * Leaves every field at its default (null references, 0 numbers) for callers that fill the
	 * object through setters.
	 */
	public StreamDetail(){}
	/**
	 * Assigns the arguments positionally to the fields of the same names. newsId, newsTitle,
	 * questionCategory, plusContent and invitor are consecutive Strings, so swapping two of them
	 * still compiles. articleImgs, newsSummary, newsIconUrl, catId, masterId, isInvited,
	 * forwardNum, isFavorite, invitorPlus, zanUser and zanNum are not parameters and keep their
	 * defaults until set.
	 */
	public StreamDetail(long dateTime, String uid,
			long rootDateTime, String rootUid, String forwardId, String rootId,
			String content, String imgs, String comment, String isRootDelete,
			int commentNum, int isMine,BonConstants.ResType resType,
			String newsId,String newsTitle,String questionCategory
			,String plusContent,String invitor) {
		super();
		this.dateTime = dateTime;
		this.uid = uid;
		this.rootDateTime = rootDateTime;
		this.rootUid = rootUid;
		this.forwardId = forwardId;
		this.rootId = rootId;
		this.content = content;
		this.imgs = imgs;
		this.comment = comment;
		this.isRootDelete = isRootDelete;
		this.commentNum = commentNum;
		this.isMine = isMine;
		this.resType = resType;
		this.newsId = newsId;
		this.newsTitle = newsTitle;
		this.questionCategory = questionCategory;
		this.plusContent = plusContent;
		this.invitor = invitor;
	}
	public String getComment() {
		return comment;
	}
	public String getIsRootDelete() {
		return isRootDelete;
	}

	public int getCommentNum() {
		return commentNum;
	}
	
	public int getZanNum() {
		return zanNum;
	}
	public void setZanNum(int zanNum) {
		this.zanNum = zanNum;
	}
	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}
	public void setResType(BonConstants.ResType resType) {
		this.resType = resType;
	}
	public void setForwardNum(String forwardNum) {
		this.forwardNum = forwardNum;
	}
	public String getForwardNum() {
		return forwardNum;
	}
	
	public void setIsFavorite(int isFavorite) {
		this.isFavorite = isFavorite;
	}
	
	public void setRootDateTime(long rootDateTime) {
		this.rootDateTime = rootDateTime;
	}
	public void setArticleImgs(String articleImgs) {
		this.articleImgs = articleImgs;
	}
	public String getArticleImgs() {
		return articleImgs;
	}
	public void setCatId(String catId) {
		this.catId = catId;
	}
	public void setIsInvited(int isInvited) {
		this.isInvited = isInvited;
	}
	public String getCatId() {
		return catId;
	}
	public void setZanUser(String zanUser) {
		this.zanUser = zanUser;
	}

	public void setIsMine(int isMine) {
		this.isMine = isMine;
	}
	public String getZanUser() {
		return zanUser;
	}
	public void setInvitorPlus(String invitorPlus) {
		this.invitorPlus = invitorPlus;
	}
	public String getInvitorPlus() {
		return invitorPlus;
	}
	public void setNewsSummary(String newsSummary) {
		this.newsSummary = newsSummary;
	}
	public int getIsFavorite() {
		return isFavorite;
	}
	public void setNewsIconUrl(String newsIconUrl) {
		this.newsIconUrl = newsIconUrl;
	}
	public String getNewsSummary() {
		return newsSummary;
	}
	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}
	public String getNewsIconUrl() {
		return newsIconUrl;
	}
	public void setInvitor(String invitor) {
		this.invitor = invitor;
	}
	public String getMasterId() {
		return masterId;
	}
	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}
	public int getIsInvited() {
		return isInvited;
	}
	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}
	public String getInvitor() {
		return invitor;
	}
	public void setQuestionCategory(String questionCategory) {
		this.questionCategory = questionCategory;
	}
	public String getNewsTitle() {
		return newsTitle;
	}
	public void setPlusContent(String plusContent) {
		this.plusContent = plusContent;
	}
	public int getIsMine() {
		return isMine;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public BonConstants.ResType getResType() {
		return resType;
	}
	public void setRootUid(String rootUid) {
		this.rootUid = rootUid;
	}
	public String getNewsId() {
		return newsId;
	}
	public void setForwardId(String forwardId) {
		this.forwardId = forwardId;
	}
	public String getQuestionCategory() {
		return questionCategory;
	}
	public void setRootId(String rootId) {
		this.rootId = rootId;
	}
	public String getPlusContent() {
		return plusContent;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public long getDateTime() {
		return dateTime;
	}
	public void setImgs(String imgs) {
		this.imgs = imgs;
	}
	public String getUid() {
		return uid;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public long getRootDateTime() {
		return rootDateTime;
	}
	public String getRootUid() {
		return rootUid;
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
	
}
