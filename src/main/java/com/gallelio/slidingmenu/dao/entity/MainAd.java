/*
 * Defines the main_ad table SQL and a row holder for one ad with an integer id, a name, a url and
 * an ad url.
 */
package com.gallelio.slidingmenu.dao.entity;

/**
 * @title: 主页广告
 * 
 */
public class MainAd {

	public static String tableName = "main_ad";

	/**
	 * Columns are _id as the integer key, then name, url and ad_url as TEXT.
	 */
	public static String createSql = "CREATE TABLE " + tableName 
			+ " (_id INTEGER PRIMARY KEY," + "name" 
			+ " TEXT ," + "url" + " TEXT,"
			+ "ad_url" + " TEXT)";
	
	public static final String dropSql = "DROP TABLE IF EXISTS " + tableName;

	public static final String deleteSql = "DELETE FROM " + tableName;

	private int adId;

	private String name;

	private String url;

	private String adUrl;

	public MainAd() {

	}

	/**
	 * Sets only name, url and adUrl; adId stays 0 until setAdId is called.
	 */
	public MainAd(
			String name,
			String url,
			String adUrl) {
		super();
		this.name = name;
		this.url = url;
		this.adUrl = adUrl;
	}

	public String getName() {
		return name;
	}

	public void setAdId(int adId) {
		this.adId = adId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}
}
