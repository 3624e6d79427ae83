package com.gallelio.slidingmenu.ui.vo;

import java.util.LinkedHashMap;

/**
 * A news article as the detail page shows it. cFrom is its source and cTime its formatted
 * publishing time; imgs maps the pictures in content for the web view. favorate is never set, so
 * isFavorate is always false.
 */
public class NewsDetailVO {
	private String id;
	private String title;
	private String summary;
	private String cFrom;
	private String cTime;
	private String content;
	private boolean canComment;
	private String shortUrl;
	private String wapUrl;
	private String forwardId;
	private String rootId;
	private int commentNum;
	private LinkedHashMap<String, String> imgs;
	private String adId;
	private String adTitle;
	private String adIconUrl;
	private String adUrl;
	private String iconUrl;
	private boolean favorate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getcFrom() {
		return cFrom;
	}

	public void setcFrom(String cFrom) {
		this.cFrom = cFrom;
	}

	public String getcTime() {
		return cTime;
	}

	public void setcTime(String cTime) {
		this.cTime = cTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isCanComment() {
		return canComment;
	}

	public void setCanComment(boolean canComment) {
		this.canComment = canComment;
	}

	public String getShortUrl() {
		return shortUrl;
	}

	public void setShortUrl(String shortUrl) {
		this.shortUrl = shortUrl;
	}

	public String getWapUrl() {
		return wapUrl;
	}

	public void setWapUrl(String wapUrl) {
		this.wapUrl = wapUrl;
	}

	public String getForwardId() {
		return forwardId;
	}

	public void setForwardId(String forwardId) {
		this.forwardId = forwardId;
	}

	public String getRootId() {
		return rootId;
	}

	public void setRootId(String rootId) {
		this.rootId = rootId;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public LinkedHashMap<String, String> getImgs() {
		return imgs;
	}

	public void setImgs(LinkedHashMap<String, String> imgs) {
		this.imgs = imgs;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getAdTitle() {
		return adTitle;
	}

	public void setAdTitle(String adTitle) {
		this.adTitle = adTitle;
	}

	public String getAdIconUrl() {
		return adIconUrl;
	}

	public void setAdIconUrl(String adIconUrl) {
		this.adIconUrl = adIconUrl;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public boolean isFavorate() {
		return favorate;
	}
}
