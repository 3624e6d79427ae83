/*
 * Builds one feed entry from a JSON object. The same object is first parsed as the posting user's
 * UserProfile, then the timestamp, the item id, and the first material's type and image ids are
 * read.
 */
package com.gallelio.slidingmenu.remote.model;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedItem2 {

    private UserProfile user;
    private long dateTime;
    private String[] images;
    private String itemId;
    private int materialType;

    public UserProfile getUser() {
	return user;
    }

    public void fromJson(JSONObject json) throws JSONException {

	// json must be non-null. Each call replaces any previous user with a new UserProfile.
	user = new UserProfile();
	user.fromJson(json);

	if (json.has("dateTime")) {
	    dateTime = json.getLong("dateTime");
	}

	if (json.has("itemId") && !json.isNull("itemId")) {
	    itemId = json.getString("itemId");
	}

	if (json.has("materialList") && !json.isNull("materialList")) {
	    // Only the first material is used. An empty array makes getJSONObject(0) throw
	    // JSONException, and all three image keys must exist in that material.
	    JSONObject m = json.getJSONArray("materialList").getJSONObject(0);
	    if (m.has("type")) {
		materialType = m.getInt("type");
	    }
	    // images holds the icon, mid and big ids at indices 0, 1 and 2.
	    images = new String[3];
	    images[0] = m.getString("iconImgId");
	    images[1] = m.getString("midImgId");
	    images[2] = m.getString("bigImgId");
	}
    }

    public String[] getImages() {
	return images;
    }

    public String getItemId() {
	return itemId;
    }

    public long getDateTime() {
	return dateTime;
    }

    public int getMaterialType() {
	return materialType;
    }
}
