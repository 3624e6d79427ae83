/*
 * Carries the detail data of one factory as a serializable bean: id and parent id, name, summary,
 * logo, ad logo, share and web links, status flags, a product list, a separate product count and a
 * slide image list. Each getter or setter reads or writes one field directly, without validation
 * or copying. Unset fields keep null, 0 or false.
 */
package com.gallelio.slidingmenu.ui.vo;

import java.io.Serializable;
import java.util.List;

/**
 * MedicineVIPFactoryDetailVO.java
 *
 */
public class MedicineVIPFactoryDetailVO implements Serializable {
  
	/**
	 * Fixed version for Java serialization; changing it prevents instances serialized under the
	 * previous value from being deserialized.
	 */
	private static final long serialVersionUID = 137774573589L;

private String adLogoPath;

  private String factoryName;

  private int id;

  /**
   * Serialized along with the object, so it works only when the list object and each ProductVO in
   * it are serializable.
   */
  private List<ProductVO> productList;

  private String logoPath;

  private String shareUrl;
  
  /**
   * Kept apart from productList and never recomputed here; for example, productCount 12 alongside
   * a productList of 5 entries remains exactly as the setters left them.
   */
  private int productCount;

  private String summary;

  private boolean hasMoreContact;

  private String weiWebSite;

  private List<SlideImageVO> slideImageList;

  private int parentId;

  private boolean isVerification;
  
  private boolean isVIP;
  
  private boolean isCSGIP;
  
  private boolean hasChild;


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

  public int getProductCount() {
    return productCount;
  }
  
  /**
   * Returns the held reference rather than a copy, so edits made through it change this object; it
   * is null until setProductList is called.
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
   * Stores the caller's list by reference, without copying it and without touching productCount.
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
  
  public void setWeiWebSite(String weiWebSite) {
    this.weiWebSite = weiWebSite;
  }
  
  
}
