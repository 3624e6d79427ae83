/*
 * Holds a factory entry with seven fields and no logic beyond storing and returning them. The
 * fields are filled either all at once through the seven-argument constructor, or one by one
 * through setters after the no-argument constructor. That no-argument path leaves ints at 0,
 * booleans false and strings null until set. The class is Serializable.
 */
package com.gallelio.slidingmenu.ui.vo;

import java.io.Serializable;

/**
 * 
 * 设备频道工厂
 * 
 *
 */
public class DevicesFactoryVO implements Serializable {

	private static final long serialVersionUID = 137774573575l;
	private int factoryId;
	private String name;
	private String subTitle;
	private boolean isVip;
	private boolean isApprove;
	private String logoPath;
	private int praiseNum;

	public DevicesFactoryVO() {
	}

	/**
	 * Arguments are assigned in the order given, so callers must pass isVip before isApprove;
	 * swapping the two booleans still compiles and silently swaps the flags.
	 */
	public DevicesFactoryVO(int factoryId, String name, String subTitle,
			boolean isVip, boolean isApprove, String logoPath, int praiseNum) {
		super();
		this.factoryId = factoryId;
		this.name = name;
		this.subTitle = subTitle;
		this.isVip = isVip;
		this.isApprove = isApprove;
		this.logoPath = logoPath;
		this.praiseNum = praiseNum;
	}

	/**
	 * Returns the class's serialization number as a static value, the same constant Java
	 * serialization checks when reading.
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
