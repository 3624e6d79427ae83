/*
 * Serializable detail record for a VIP factory, built from private fields with plain getters and
 * setters. Unlike the ordinary detail record, it holds a product list instead of contacts and has
 * no address, coordinates, ad link or product introduction. Nothing is computed or checked: each
 * getter returns what the matching setter stored.
 */
package com.gallelio.slidingmenu.ui.vo;

import java.io.Serializable;
import java.util.List;

/**
 * <p>Description: Additive VIP Factory Detail</p>
 *
 */
public class AdditiveVIPFactoryDetailVO implements Serializable {

	/**
	 * Differs from the other records' ids; changing it breaks the reading of instances serialized
	 * earlier.
	 */
	private static final long serialVersionUID = 137774573574L;
	
	//公司id
	private  int id;
	//公司名称
	private  String factoryName;
	//公司是否csgip
	private boolean isCSGIP;
	//公司是否vip
	private  boolean isVIP;
	/**
	 * Verification flag, independent of isVIP and isCSGIP.
	 */
	private boolean isVerification;
	//公司头图
	private String adLogoPath;
	//公司logo
	private  String logoPath;
	//父公司id
	private  int parentId;
	//公司产品数量
	private  int productCount;
	//子公司
	private  boolean hasChild;
	//公司简介
	private  String summary;
	private String weiWebSite;
	//公司产品集合
	private  List<ProductVO> productList;
	//轮播图集合
	private  List<SlideImageVO> slideImageList;
	//是否还有更多联系人
	private  boolean hasMoreContact;
	//分享地址
	private String shareUrl;
	
	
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
	 * productCount is stored separately and need not match the size of productList.
	 */
	public int getProductCount() {
		return productCount;
	}

	/**
	 * Returns the stored list itself, which is null until setProductList is called.
	 */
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

	/**
	 * Only a flag is kept; the class has no contact list to go with it.
	 */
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

	/**
	 * Keeps the caller's list without copying, so later changes to that list show here.
	 */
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

	public void setVIP(boolean isVIP) {
		this.isVIP = isVIP;
	}

	public void setVerification(boolean isVerification) {
		this.isVerification = isVerification;
	}

	/**
	 * Like every setter here, accepts null without checks.
	 */
	public void setWeiWebSite(String weiWebSite) {
		this.weiWebSite = weiWebSite;
	}
	
}
