/*
 * Serializable list entry for one factory, with public fields filled either by the full
 * constructor or one by one after the empty constructor.
 */
package com.gallelio.slidingmenu.ui.vo;

import java.io.Serializable;

/**
 * <p>Description: Additive Factory List VO</p>
 *
 */
public class AdditiveFactoryVO implements Serializable {

	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 137774573572L;
	
	//公司id
	public int factoryId;
	//公司名称
	public  String name;
	//公司简介
	public  String subTitle;
	//vip标识，true(是)false(否)
	public  boolean isVip;
	public boolean isApprove;
	//公司logo
	public  String logoPath;
	//点赞数
	public  int praiseNum;
	
	/**
	 * Leaves the numbers at 0, the strings null and the flags false.
	 */
	public AdditiveFactoryVO() {
		super();
	}
	
	/**
	 * Arguments map to fields by position, so a call that swaps isVip and isApprove still
	 * compiles.
	 */
	public AdditiveFactoryVO(int factoryId, String name, String subTitle,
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

}
