/*
 * Serializable detail record for an ordinary factory, held in private fields with one getter and
 * setter each. It mirrors the additive detail record, but it has no company logo path and it adds
 * a share image URL beside the share URL. No method checks or derives a value: each getter returns
 * what the matching setter stored, or the Java default before that.
 */
package com.gallelio.slidingmenu.ui.vo;

import java.io.Serializable;
import java.util.List;

/**
 * <p>Description: Boar Factory Detail</p>
 *
 */
public class BoarNomalFactoryDetailVO implements Serializable {

	/**
	 * Differs from the other records' ids; changing it breaks the reading of instances serialized
	 * earlier.
	 */
	private static final long serialVersionUID = 137774573570L;
	
	//公司id
	private  int id;
	//公司名称
	private  String factoryName;
	//公司是否vip/csgip
	private  boolean isVIP;
	/**
	 * Both flags are independent of isVIP, and each has its own getter and setter.
	 */
	private boolean isCSGIP;
	private boolean isVerification;
	//公司推广图片
	private  String adLogoPath;
	//推广图片链接
	private  String adUrl;
	//公司简介
	private String summary;
	private String weiWebSite;
	//父公司id
	private  int parentId;
	//是否有子公司
	private  boolean hasChild;
	//公司地址
	private  String address;
	//公司纬度
	private  double latitude;
	//公司经度
	private  double longitude;
	//公司产品数量
	private int productCount;
	//公司联系人
	private  List<ContactOnlyNomalVO> contactList;
	//是否还有更多联系人
	private boolean hasMoreContact;
	// 分享地址
	private String shareUrl;
	// 分享图片地址
	private String shareImgUrl;
	// 公司介绍
	private String productIntro;
	/**
	 * 轮播图
	 */
	private List<SlideImageVO> slideImageList;
	
	
	public String getAdLogoPath() {
		return adLogoPath;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * Returns the stored list itself, which is null until setContactList is called.
	 */
	public List<ContactOnlyNomalVO> getContactList() {
		return contactList;
	}

	public String getFactoryName() {
		return factoryName;
	}

	public int getId() {
		return id;
	}

	/**
	 * Latitude and longitude default to 0.0, so an unset location reads as the point 0,0.
	 */
	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getParentId() {
		return parentId;
	}

	/**
	 * Stored as given, not counted from any list.
	 */
	public int getProductCount() {
		return productCount;
	}

	public String getProductIntro() {
		return productIntro;
	}

	/**
	 * Separate from getShareUrl; the two may be set independently.
	 */
	public String getShareImgUrl() {
		return shareImgUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	/**
	 * The same list object that was passed to setSlideImageList, not a copy.
	 */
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

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCSGIP(boolean isCSGIP) {
		this.isCSGIP = isCSGIP;
	}

	public void setContactList(List<ContactOnlyNomalVO> contactList) {
		this.contactList = contactList;
	}

	public void setFactoryName(String factoryName) {
		this.factoryName = factoryName;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}

	/**
	 * Only a flag; the contact list itself is set through setContactList.
	 */
	public void setHasMoreContact(boolean hasMoreContact) {
		this.hasMoreContact = hasMoreContact;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}

	public void setProductIntro(String productIntro) {
		this.productIntro = productIntro;
	}

	public void setShareImgUrl(String shareImgUrl) {
		this.shareImgUrl = shareImgUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	/**
	 * Stores the caller's list without copying, so the caller's later edits show here.
	 */
	public void setSlideImageList(List<SlideImageVO> slideImageList) {
		this.slideImageList = slideImageList;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setVIP(boolean isVIP) {
		this.isVIP = isVIP;
	}

	public void setVerification(boolean isVerification) {
		this.isVerification = isVerification;
	}

	/**
	 * Passes the string through, keeping null and empty values as they are.
	 */
	public void setWeiWebSite(String weiWebSite) {
		this.weiWebSite = weiWebSite;
	}
	
}
