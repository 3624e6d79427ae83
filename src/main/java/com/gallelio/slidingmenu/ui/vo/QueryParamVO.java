package com.gallelio.slidingmenu.ui.vo;

/**
 * A filter condition of a mall list: a category or a province. type is its id, label its name,
 * offset the parent id and sortOrder the category's type. limit is the slot it fills: -1 the
 * region (codeId), 1 parameter1, 2 parameter2.
 */
public class QueryParamVO {
	private int type;
	private String label;
	private int offset;
	private int sortOrder;
	private int limit;

	public QueryParamVO() {
	}

	public QueryParamVO(int type, String label) {
		this.type = type;
		this.label = label;
	}

	public QueryParamVO(int type, String label, int offset, int limit) {
		this.type = type;
		this.label = label;
		this.offset = offset;
		this.limit = limit;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
}
