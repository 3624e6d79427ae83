/*
 * Mutable value holder for one news entry with nine fields. Each field is read and written through
 * a getter and a setter that store and return the value unchanged. There is no constructor, so an
 * item built with new starts with type and timestamp at 0 and every string null until set.
 */
package com.gallelio.slidingmenu.dao.entity;

public class NewsItem {

	private int type;
	private String title;
	private String summary;
	/**
	 * url and link are separate fields with separate accessors, and setting one leaves the other
	 * unchanged.
	 */
	private String url;
	private String imageUrl;
	private String source;
	private long timestamp;
	private String author;
	private String link;
	
	public String getLink() {
		return link;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public int getType() {
		return type;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getSummary() {
		return summary;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrl() {
		return url;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public String getSource() {
		return source;
	}
	
}
