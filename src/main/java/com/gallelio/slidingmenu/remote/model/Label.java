/*
 * Parses a label's id, name, type and selection flag from a JSON object. Absent keys leave their
 * fields unchanged.
 */
package com.gallelio.slidingmenu.remote.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Label {

    private String id;
    private String labelName;
    private int labelType;
    private int selected;

    public int getSelected() {
	return selected;
    }

    public void fromJson(JSONObject json) throws JSONException {
	if (json.has("id")) {
	    id = json.getString("id");
	}
	if (json.has("labelName")) {
	    labelName = json.getString("labelName");
	}
	if (json.has("labelType")) {
	    labelType = json.getInt("labelType");
	}
	// A JSON null for selected is skipped, so the field keeps its previous value, which is 0 on a
	// new instance.
	if (json.has("selected") && !json.isNull("selected")) {
	    selected = json.getInt("selected");
	}
    }

    public int getLabelType() {
	return labelType;
    }

    public String getId() {
	return id;
    }

    public String getLabelName() {
	return labelName;
    }
}
