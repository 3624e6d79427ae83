/*
 * Carries the detail data of one factory as a serializable bean: id and parent id, name, summary,
 * product intro and product count, logo, ad and share links, an address with latitude and
 * longitude, status flags, a contact list and a slide image list. Every getter and setter touches
 * exactly one field without checks, so completeness is left to callers. Fields that are never set
 * stay null, 0, 0.0 or false.
 */
package com.gallelio.slidingmenu.ui.vo;

import java.io.Serializable;
import java.util.List;

/**
 * MedicineNomalFactoryDetailVO.java
 *
 */
public class MedicineNomalFactoryDetailVO implements Serializable{
	/**
	 * Fixed version for Java serialization; data written under one value cannot be read back by a
	 * class that declares a different one.
	 */
	private static final long serialVersionUID = 137774573588L;
private String adLogoPath;  
private String adUrl;// 广告详细url
private boolean hasChild; // 是否有子地区
private boolean hasMoreContact;
private boolean isCSGIP; // 是否CSGIP成员
private boolean isVIP; // 是否VIP会员
private boolean isVerification;
private String logoPath;
private String summary;
private String weiWebSite;
private String shareUrl;
private int id;
private String factoryName;
  private int productCount;
  /**
   * Written out along with the object, so serialization succeeds only if the list implementation
   * and every ContactOnlyNomalVO it holds are serializable.
   */
  private List<ContactOnlyNomalVO> contactList;
  private int parentId;
  private String productIntro;
  private String address;
  /**
   * Both coordinates default to 0.0 and nothing marks them as unset, so a detail with no location
   * set reads as 0.0, 0.0.
   */
  private double latitude;
  private double longitude;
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
 * Hands back the stored list itself rather than a copy, so changes made through the result alter
 * this object; it returns null until setContactList is called.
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
 * Keeps a reference to the caller's list, so later changes the caller makes to that list are
 * visible through this object.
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
