/*
 * Serializable product record with an int id, a name, three image strings for big, mid and small
 * sizes, and an intro text, filled either by the six-argument constructor or by setters.
 */
package com.gallelio.slidingmenu.ui.vo;

import java.io.Serializable;

public class ProductVO implements Serializable {
	private int id;
	private String name;
	private String bigImg;
	private String midImg;
	private String smallImg;
	private String intro;
	
	
	
	
	/**
	 * Arguments are assigned in the order declared. The three image strings share one type, so
	 * swapping bigImg, midImg and smallImg at a call site compiles without error and only shows up
	 * as the wrong image size.
	 */
	public ProductVO(int id, String name, String bigImg, String midImg,
			String smallImg, String intro) {
		this.id = id;
		this.name = name;
		this.bigImg = bigImg;
		this.midImg = midImg;
		this.smallImg = smallImg;
		this.intro = intro;
	}

	public ProductVO() {
	}

	public String getBigImg() {
		return bigImg;
	}
	public void setBigImg(String bigImg) {
		this.bigImg = bigImg;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getMidImg() {
		return midImg;
	}
	public void setMidImg(String midImg) {
		this.midImg = midImg;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSmallImg() {
		return smallImg;
	}
	public void setSmallImg(String smallImg) {
		this.smallImg = smallImg;
	}
	/**
	 * Placed after the methods but still fixes the stream class version; changing it breaks
	 * reading ProductVO data serialized earlier.
	 */
	private static final long serialVersionUID = 137775556630L;
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
