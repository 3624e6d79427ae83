/*
 * Parses a company summary from a JSON object into fields that the getters return. fromJson
 * assigns only the keys that are present and does nothing for a null object. Unlike the other
 * company models here, productIntroduce is stored exactly as read.
 */
package com.gallelio.slidingmenu.remote.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyInfo2 {

    private int id;
    private String logo;
    private String name;
    private String summary;
    private int verification;
    private int vip;
    private int browseNumber;
    private String address;
    private String productIntroduce;

    public int getId() {
	return id;
    }

    public void fromJson(JSONObject json) throws JSONException {
	if (json != null) {
	    // A missing key keeps whatever the field already held, which is 0 or null on a new
	    // instance.
	    if (json.has("id")) {
		id = json.getInt("id");
	    }
	    if (json.has("logo")) {
		logo = json.getString("logo");
	    }
	    if (json.has("name")) {
		name = json.getString("name");
	    }
	    if (json.has("summary")) {
		summary = json.getString("summary");
	    }
	    if (json.has("verification")) {
		verification = json.getInt("verification");
	    }
	    if (json.has("vip")) {
		vip = json.getInt("vip");
	    }
	    if (json.has("browseNumber")) {
		browseNumber = json.getInt("browseNumber");
	    }
	    if (json.has("address")) {
		// All caret characters are removed, so "East^Gate" becomes "EastGate".
		address = json.getString("address").replace("^", "");
	    }
	    if (json.has("productIntroduce")) {
		productIntroduce = json.getString("productIntroduce");
	    }
	}
    }

    public String getLogo() {
	return logo;
    }

    public String getName() {
	return name;
    }

    public int getVip() {
	return vip;
    }

    public int getVerification() {
	return verification;
    }

    public int getBrowseNumber() {
	return browseNumber;
    }

    public String getAddress() {
	return address;
    }

    public String getProductIntroduce() {
	return productIntroduce;
    }

}
