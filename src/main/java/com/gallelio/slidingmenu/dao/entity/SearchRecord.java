/*
 * Holds one saved search: an integer id, the keyword, a label and the SearchVO.SearchModelType it
 * was made under.
 */
package com.gallelio.slidingmenu.dao.entity;

import com.gallelio.slidingmenu.ui.vo.SearchVO;

/**
 * 搜索记录
 * 
 */
public class SearchRecord {

	/**
	 * Only calls Object's constructor; id is 0 and the other fields are null until set.
	 */
	public SearchRecord() {
		super();
	}

	private int id;

	private String keyword;

	private String label;
	
	private SearchVO.SearchModelType searchType;

	public void setSearchType(SearchVO.SearchModelType searchType) {
		this.searchType = searchType;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public SearchVO.SearchModelType getSearchType() {
		return searchType;
	}
	
}
