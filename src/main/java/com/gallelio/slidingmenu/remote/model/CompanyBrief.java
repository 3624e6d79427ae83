/*
 * Holds a short company summary parsed from one JSON object: fromJson copies each key it finds
 * into the matching field, and the getters return those fields as stored. A key that is absent
 * leaves its field as it was, so a new instance keeps 0 or null for it. A null object leaves every
 * field untouched.
 */
package com.gallelio.slidingmenu.remote.model;

import com.gallelio.slidingmenu.common.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyBrief {

    private int id;
    private String logo;
    private String name;
    private String summary;
    private int verification;
    private int vip;
    private int csgip;
    private int browseNumber;
    private String address;
    private String productIntroduce;

    public int getId() {
	return id;
    }

    /**
     * A field is set only when its key exists. getInt and getString throw JSONException if a key
     * holds a value they cannot convert, and any fields set before that point stay set.
     */
    public void fromJson(JSONObject json) throws JSONException {
	if (json != null) {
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
	    if (json.has("CSGIP")) {
		csgip = json.getInt("CSGIP");
	    }
	    if (json.has("browseNumber")) {
		browseNumber = json.getInt("browseNumber");
	    }
	    if (json.has("address")) {
		// Every caret is stripped from the address, so "A^B^C" becomes "ABC" and an address
		// without carets is stored unchanged.
		address = json.getString("address").replace("^", "");
	    }
	    if (json.has("productIntroduce")) {
		productIntroduce = CommonUtils.removeNullText(json.getString("productIntroduce"));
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

    public int getCsgip() {
	return csgip;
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
