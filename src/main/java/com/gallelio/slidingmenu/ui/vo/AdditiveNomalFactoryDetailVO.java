/*
 * Serializable detail record for an ordinary factory, with one plain getter and setter per private
 * field, holding company data, coordinates, slide images, contacts and share data. No method
 * checks or derives a value, so the next getter returns what a caller set. Boolean accessors drop
 * the is prefix, as in setVIP and isVIP for the isVIP field.
 */
package com.gallelio.slidingmenu.ui.vo;

import java.io.Serializable;
import java.util.List;

/**
 * <p>Description: Additive Factory Detail</p>
 *
 */
public class AdditiveNomalFactoryDetailVO implements Serializable {

	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 137774573573L;

	//公司id
	private int id;
	//公司名称
	private String factoryName;
	//公司是否vip/csgip
	private boolean isVIP;
	/**
	 * Stored as given; nothing ties it to isVIP or isVerification.
	 */
	private boolean isCSGIP;
	private boolean isVerification;
	//公司推广图片
	private String adLogoPath;
	//推广图片链接
	private String adUrl;
	//公司logo
	private String logoPath;
	//公司简介
	private String summary;
	private String weiWebSite;
	//父公司id
	private int parentId;
	//是否有子公司
	private boolean hasChild;
	//公司地址
	private String address;
	//公司纬度
	private double latitude;
	//公司经度
	private double longitude;
	//公司产品数量
	private int productCount;
	// 轮播图
	private List<SlideImageVO> slideImageList;
	// 联系人
	private List<ContactOnlyNomalVO> contactList;
	// 是否还有更多联系人
	private boolean hasMoreContact;
	// 分享地址
	private String shareUrl;
	// 公司介绍
	private String productIntro;

	
	/**
	 * Static accessor for the serialization id; changing that constant makes earlier serialized
	 * instances fail to deserialize.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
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
	 * Returns the stored list itself, so changes made through the result show in this object; it
	 * is null until setContactList is called.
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
	 * Latitude and longitude are 0.0 until set, so by value alone an unset location can't be told
	 * apart from the point 0,0.
	 */
	public double getLatitude() {
		return latitude;
	}
	public String getLogoPath() {
		return logoPath;
	}
	public double getLongitude() {
		return longitude;
	}
	public int getParentId() {
		return parentId;
	}
	public int getProductCount() {
		return productCount;
	}
	public String getProductIntro() {
		return productIntro;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	/**
	 * Null until setSlideImageList is called.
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
	/**
	 * Stores the caller's list without copying it.
	 */
	public void setContactList(List<ContactOnlyNomalVO> contactList) {
		this.contactList = contactList;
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
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public void setLogoPath(String logoPath) {
		this.logoPath = logoPath;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
	/**
	 * Stored as given, not counted from any list in this class.
	 */
	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}
	public void setProductIntro(String productIntro) {
		this.productIntro = productIntro;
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
	/**
	 * Sets isVIP only; isCSGIP and isVerification remain independent flags.
	 */
	public void setVIP(boolean isVIP) {
		this.isVIP = isVIP;
	}
	public void setVerification(boolean isVerification) {
		this.isVerification = isVerification;
	}
	public void setWeiWebSite(String weiWebSite) {
		this.weiWebSite = weiWebSite;
	}
	
}
