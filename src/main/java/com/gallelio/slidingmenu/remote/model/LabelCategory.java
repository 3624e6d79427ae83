/*
 * Reads a label's id, stored as labelId from the JSON key id, and its category name; a null object
 * or an absent key leaves the fields unchanged.
 */
package com.gallelio.slidingmenu.remote.model;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelCategory{
	private String labelId;
	private String labelCategoryName;

	public String getLabelId() {
		return labelId;
	}

	public String getLabelCategoryName() {
		return labelCategoryName;
	}
	
	public void parseJson(JSONObject jo) throws JSONException {
		if (jo != null) {
			if(jo.has("id")) {
				labelId = jo.getString("id");
			}
			if(jo.has("labelCategoryName")) {
				labelCategoryName = jo.getString("labelCategoryName");
			}
		}
	}
}
