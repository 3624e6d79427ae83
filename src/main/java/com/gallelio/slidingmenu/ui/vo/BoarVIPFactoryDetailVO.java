/*
 * Holds the data of one factory detail record as plain fields, each with a getter and setter, and
 * does no computation or validation of its own. Only the default constructor exists, so values
 * enter through the setters alone. Until set, every int field reads 0, every boolean reads false
 * and every reference, both lists included, reads null. Because it implements Serializable, Java
 * serialization writes a whole instance together with its slide image and product lists.
 */
package com.gallelio.slidingmenu.ui.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 工厂详情
 * 
 * 
 */
public class BoarVIPFactoryDetailVO implements Serializable {

	/**
	 * Java serialization compares this number when reading, so changing it makes instances written
	 * earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 137774573571L;
	private List<SlideImageVO> slideImageList;
	private int id;
	private boolean hasChild;
	private int parentId;
	private String logoPath;
	private String adLogoPath;
	private String factoryName;
	private boolean isVerification;
	private int productCount;
	private String weiWebSite;
	private boolean hasMoreContact;
	private String summary;
	private boolean isVIP;
	private String shareUrl;
	/**
	 * The setter stores the caller's list and the getter hands back that same reference with no
	 * copy, so changes made through either side show up everywhere the object is held.
	 */
	private List<ProductVO> productList;
	private boolean isCSGIP;

	public String getAdLogoPath() {
		return adLogoPath;
	}

	public String getFactoryName() {
		return factoryName;
	}

	public int getId() {
		return id;
	}

	public String getLogoPath() {
		return logoPath;
	}

	public int getParentId() {
		return parentId;
	}

	/**
	 * productCount is kept exactly as set and is never derived from productList, so the two can
	 * disagree.
	 */
	public int getProductCount() {
		return productCount;
	}

	public List<ProductVO> getProductList() {
		return productList;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public List<SlideImageVO> getSlideImageList() {
		return slideImageList;
	}

	public String getSummary() {
		return summary;
	}

	public String getWeiWebSite() {
		return weiWebSite;
	}

	public boolean isCSGIP() {
		return isCSGIP;
	}

	public boolean isHasChild() {
		return hasChild;
	}

	public boolean isHasMoreContact() {
		return hasMoreContact;
	}

	public boolean isVIP() {
		return isVIP;
	}

	public boolean isVerification() {
		return isVerification;
	}

	public void setAdLogoPath(String adLogoPath) {
		this.adLogoPath = adLogoPath;
	}

	public void setCSGIP(boolean isCSGIP) {
		this.isCSGIP = isCSGIP;
	}

	public void setFactoryName(String factoryName) {
		this.factoryName = factoryName;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}

	public void setHasMoreContact(boolean hasMoreContact) {
		this.hasMoreContact = hasMoreContact;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLogoPath(String logoPath) {
		this.logoPath = logoPath;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}

	public void setProductList(List<ProductVO> productList) {
		this.productList = productList;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setSlideImageList(List<SlideImageVO> slideImageList) {
		this.slideImageList = slideImageList;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setVerification(boolean isVerification) {
		this.isVerification = isVerification;
	}

	public void setVIP(boolean isVIP) {
		this.isVIP = isVIP;
	}

	public void setWeiWebSite(String weiWebSite) {
		this.weiWebSite = weiWebSite;
	}

}
