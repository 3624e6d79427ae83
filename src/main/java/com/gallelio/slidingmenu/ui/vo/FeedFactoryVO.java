/*
 * Holds one factory list entry as a plain serializable bean with an integer id, a name, a
 * subtitle, a logo path, a praise count and two flags. State is filled either all at once by the
 * seven-argument constructor or field by field through setters on a no-arg instance. Nothing here
 * validates the fields or links them to each other, and fields that are never set keep Java
 * defaults (0, false, null).
 */
package com.gallelio.slidingmenu.ui.vo;

import java.io.Serializable;

public class FeedFactoryVO implements Serializable {

  /**
   * Fixed stream version for Java serialization; if it changes, instances serialized before the
   * change fail to deserialize with InvalidClassException.
   */
  private static final long serialVersionUID = 137774573584L;

  private int factoryId;

  private String name;

  private String subTitle;

  private boolean isVip;

  private boolean isApprove;

  private String logoPath;

  private int praiseNum;

  public FeedFactoryVO() {

  }

  /**
   * Arguments are assigned by position, so swapping isVip and isApprove at a call site still
   * compiles and stores the two flags reversed.
   */
  public FeedFactoryVO(int factoryId, String name, String subTitle, boolean isVip, boolean isApprove, String logoPath, int praiseNum) {
    super();
    this.factoryId = factoryId;
    this.name = name;
    this.subTitle = subTitle;
    this.isVip = isVip;
    this.isApprove = isApprove;
    this.logoPath = logoPath;
    this.praiseNum = praiseNum;
  }

  public static long getSerialversionuid() {
    return serialVersionUID;
  }

  public int getFactoryId() {
    return factoryId;
  }

  public String getLogoPath() {
    return logoPath;
  }

  public String getName() {
    return name;
  }

  public int getPraiseNum() {
    return praiseNum;
  }

  public String getSubTitle() {
    return subTitle;
  }

  public boolean isApprove() {
    return isApprove;
  }

  public boolean isVip() {
    return isVip;
  }

  public void setApprove(boolean isApprove) {
    this.isApprove = isApprove;
  }

  public void setFactoryId(int factoryId) {
    this.factoryId = factoryId;
  }

  public void setLogoPath(String logoPath) {
    this.logoPath = logoPath;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPraiseNum(int praiseNum) {
    this.praiseNum = praiseNum;
  }

  public void setSubTitle(String subTitle) {
    this.subTitle = subTitle;
  }

  public void setVip(boolean isVip) {
    this.isVip = isVip;
  }

}
