/*
 * Serializable list entry for one factory. Its private fields are filled by the full constructor
 * or the setters and read through getters. It matches the additive list entry plus a CSGIP flag.
 */
package com.gallelio.slidingmenu.ui.vo;

import java.io.Serializable;

/**
 * <p>Description: Boar Factory List VO</p>
 *
 */
public class BoarFactoryVO implements Serializable {

	private static final long serialVersionUID = 137774573569L;
	
	//公司id
	private  int factoryId;
	//公司名称
	private  String name;
	//公司简介
	private  String subTitle;
	//vip标识，true(是)false(否)
	private  boolean isVip;
	//csgip标识，true(是)false(否)
	private  boolean isCsGip;
	private  boolean isApprove;
	//公司logo
	private  String logoPath;
	//点赞数
	private  int praiseNum;
	
	/**
	 * Leaves the numbers at 0, the strings null and the flags false.
	 */
	public BoarFactoryVO() {
		super();
	}
	
	/**
	 * isVip, isCsGip and isApprove are adjacent booleans bound by position, so a call that swaps
	 * them still compiles.
	 */
	public BoarFactoryVO(int factoryId, String name, String subTitle,
			boolean isVip, boolean isCsGip, boolean isApprove, String logoPath,
			int praiseNum) {
		super();
		this.factoryId = factoryId;
		this.name = name;
		this.subTitle = subTitle;
		this.isVip = isVip;
		this.isCsGip = isCsGip;
		this.isApprove = isApprove;
		this.logoPath = logoPath;
		this.praiseNum = praiseNum;
	}

	/**
	 * Static accessor for the serialization id, which differs from those of the other records.
	 */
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

	/**
	 * The accessors for isCsGip drop the is prefix: isCsGip() and setCsGip.
	 */
	public boolean isCsGip() {
		return isCsGip;
	}

	public boolean isVip() {
		return isVip;
	}

	public void setApprove(boolean isApprove) {
		this.isApprove = isApprove;
	}

	public void setCsGip(boolean isCsGip) {
		this.isCsGip = isCsGip;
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
