/*
 * Keeps a short shop record read from a JSONObject by parseJson. Keys that are absent leave fields
 * at their defaults, which are null for strings and 0 for numbers.
 */
package com.gallelio.slidingmenu.remote.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopBrief {
	private int id;
	private String logo;
	private String name;
	private String summary;
	private int vip;
	private int verification;
	private int browseNumber;

	private String address;
	private String productIntroduce;

	public int getId() {
		return id;
	}

	public void parseJson(JSONObject object) throws JSONException {
		// A null object is ignored and leaves every field unchanged.
		if (object != null) {
			if (object.has("id")) {
				id = object.getInt("id");
			}
			if (object.has("logo")) {
				logo = object.getString("logo");
			}
			if (object.has("name")) {
				name = object.getString("name");
			}
			if (object.has("summary")) {
				summary = object.getString("summary");
			}
			if (object.has("verification")) {
				verification = object.getInt("verification");
			}
			if (object.has("vip")) {
				vip = object.getInt("vip");
			}
			if (object.has("browseNumber")) {
				browseNumber = object.getInt("browseNumber");
			}
			if (object.has("address")) {
				// Every caret is removed from the address, so "A^B^C" becomes "ABC".
				address = object.getString("address").replace("^", "");
			}
			if (object.has("productIntroduce")) {
				productIntroduce = object.getString("productIntroduce");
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
