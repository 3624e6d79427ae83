/*
 * Holds one column entry (type id, name, lock, position and a top flag) copied from a JSON object
 * by parseJson and read back through getters.
 */
package com.gallelio.slidingmenu.remote.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 栏目的信息
 * 
 * 
 */
public class ColumnInfo {
	/** 子栏目标识 */
	private String typeId;
	/** 栏目名称 */
	private String name;
	/** 是否锁情况 */
	private int lock; // 0 否
	/** 栏目 */
	private int position;

	private int isTop;

	public String getTypeId() {
		return typeId;
	}

	/**
	 * jsonObj must not be null, because has is called on it with no check; keys that are absent
	 * leave their fields unchanged.
	 */
	public void parseJson(JSONObject jsonObj) throws JSONException {
		if (jsonObj.has("typeId")) {
			typeId = jsonObj.getString("typeId");
		}

		if (jsonObj.has("name")) {
			name = jsonObj.getString("name");
		}
		if (jsonObj.has("lock")) {
			lock = jsonObj.getInt("lock");
		}
		if (jsonObj.has("position")) {
			position = jsonObj.getInt("position");
		}
		if (jsonObj.has("isTop")) {
			isTop = jsonObj.getInt("isTop");
		}

	}

	public String getName() {
		return name;
	}

	public int getLock() {
		return lock;
	}
	
	public int getPosition() {
		return position;
	}

}
