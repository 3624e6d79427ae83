/*
 * Search query holder with a page index, a keyword and a region, plus a public modelType that
 * picks one of the three SearchModelType levels.
 */
package com.gallelio.slidingmenu.ui.vo;

public class SearchVO {
	public static enum SearchModelType {
		PROVINCE, CITY, DISTRICT
	}

	private int pageIndex;

	private String keyword;

	private String region;

	/**
	 * Public and used directly, since it has no accessor. Neither constructor sets it, so it stays
	 * null unless assigned.
	 */
	public SearchModelType modelType;

	public SearchVO() {
	}

	public SearchVO(int pageIndex, String keyword, String region) {
		this.pageIndex = pageIndex;
		this.keyword = keyword;
		this.region = region;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getRegion() {
		return region;
	}
}
