/*
 * Holds one string key and its string value, each set and read through plain accessors.
 */
package com.gallelio.slidingmenu.dao.entity;

public class KeyValue {

	private String key;

	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
