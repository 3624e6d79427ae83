/*
 * Holds the summary fields of one company, as read by parseJson from a JSON object and returned by
 * getters; it has no nested lists. Absent keys leave fields at their defaults, 0 or null.
 */
package com.gallelio.slidingmenu.remote.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业名录
 * 
 * 
 */
public class CompanyInfo {

	/** 企业Id */
	private int id;
	/** LogoUrl */
	private String logo;
	/** 企业名称 */
	private String name;
	/** 企业简介 */
	private String summary;
	/** V标识 */
	private int verification;
	/** VIP标识 */
	private int vip;
	/** 查看次数 */
	private int browseNumber;
	/** 企业地址 */
	private String address;
	/** 产品介绍 */
	private String productIntroduce;

	
	public int getId() {
		return id;
	}

	/**
	 * A null jsonObj is skipped. A value that cannot be read as the requested type throws
	 * JSONException, leaving the fields read before it already set.
	 */
	public void parseJson(JSONObject jsonObj) throws JSONException {
		if (jsonObj != null) {
			if (jsonObj.has("id")) {
				id = jsonObj.getInt("id");
			}
			if (jsonObj.has("logo")) {
				logo = jsonObj.getString("logo");
			}

			if (jsonObj.has("name")) {
				name = jsonObj.getString("name");
			}
			if (jsonObj.has("summary")) {
				summary = jsonObj.getString("summary");
			}
			if (jsonObj.has("verification")) {
				verification = jsonObj.getInt("verification");
			}
			if (jsonObj.has("vip")) {
				vip = jsonObj.getInt("vip");
			}

			if (jsonObj.has("browseNumber")) {
				browseNumber = jsonObj.getInt("browseNumber");
			}

			if (jsonObj.has("address")) {
				// All carets are stripped from the address, so "Road^5" becomes "Road5"; the other
				// strings are stored exactly as read.
				address = jsonObj.getString("address").replace("^","");
			}
			if (jsonObj.has("productIntroduce")) {
				productIntroduce = jsonObj.getString("productIntroduce");
			}
		}
	}

	public String getLogo() {
		return logo;
	}

	public String getName() {
		return name;
	}

	public int getVip() {
		return vip;
	}

	public int getVerification() {
		return verification;
	}

	/**
	 * Returns 0 when the JSON lacked browseNumber.
	 */
	public int getBrowseNumber() {
		return browseNumber;
	}

	public String getAddress() {
		return address;
	}

	public String getProductIntroduce() {
		return productIntroduce;
	}
}
