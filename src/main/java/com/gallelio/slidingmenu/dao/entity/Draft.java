/*
 * Holds one saved draft: title, content and author text, a DraftType for its kind and the time it
 * was saved.
 */
package com.gallelio.slidingmenu.dao.entity;

import com.gallelio.slidingmenu.common.DraftType;

/**
 * 草稿实体
 * 
 */
public class Draft {

	private String title;

	private String content;
	
	private String author;
	
	private DraftType type;
	
	/**
	 * Stored as a long with no unit conversion; it stays 0 until setSavedTime is called.
	 */
	private long savedTime;

	public long getSavedTime() {
		return savedTime;
	}

	public void setSavedTime(long savedTime) {
		this.savedTime = savedTime;
	}

	public void setType(DraftType type) {
		this.type = type;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthor() {
		return author;
	}

	public DraftType getType() {
		return type;
	}
}
