/*
 * Serializable, cloneable label with a string id, a name, an int type and a selection flag, each
 * read and written through plain accessors.
 */
package com.gallelio.slidingmenu.ui.vo;

import java.io.Serializable;

public class UserLabelVO implements Serializable, Cloneable {

	private static final long serialVersionUID = 15071401L;

	private String id;

	/**
	 * 名称
	 */
	private String labelName;

	/**
	 * 类型
	 */
	private int labelType;

	/**
	 * 是否选中
	 */
	private boolean isSelected;

	/**
	 * Delegates to Object.clone for a field-by-field copy. All four fields are Strings or
	 * primitives, so changing the clone's name, type or selection leaves the original as it was.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String getId() {
		return this.id;
	}

	public String getLabelName() {
		return this.labelName;
	}

	public int getLabelType() {
		return this.labelType;
	}

	public boolean isSelected() {
		return this.isSelected;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public void setLabelType(int labelType) {
		this.labelType = labelType;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
