package com.gallelio.slidingmenu.ui.vo;

/**
 * A group category: primary is its id, secondary its name and tertiary its icon URL. getId and
 * getName are other names for getPrimary and getSecondary.
 */
public class LabelSetVO {
	private String primary;
	private String secondary;
	private String tertiary;

	public String getPrimary() {
		return primary;
	}

	public void setPrimary(String primary) {
		this.primary = primary;
	}

	public String getId() {
		return primary;
	}

	public String getSecondary() {
		return secondary;
	}

	public void setSecondary(String secondary) {
		this.secondary = secondary;
	}

	public String getName() {
		return secondary;
	}

	public String getTertiary() {
		return tertiary;
	}

	public void setTertiary(String tertiary) {
		this.tertiary = tertiary;
	}
}
