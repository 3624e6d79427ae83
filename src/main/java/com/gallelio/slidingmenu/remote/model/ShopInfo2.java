/*
 * Represents a shop's contact card: logo, name, phone, address, map image URL, coordinates and a
 * list of ShopContact entries taken from the list array. parseJson copies present keys, passes the
 * text fields through CommonUtils.removeNullText and removes carets from the address. Each array
 * element is parsed by a new ShopContact.
 */
package com.gallelio.slidingmenu.remote.model;

import java.util.ArrayList;
import java.util.List;

import com.gallelio.slidingmenu.common.CommonUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopInfo2 {

	private String logo;
	private String name;
	private String tel;
	private String address;
	private String imgMapUrl;
	private List<ShopContact> contacts;
	private double longitude; // 经度
	private double latitude; // 纬度
	
	public String getLogo() {
		return logo;
	}

	public void parseJson(JSONObject object) throws JSONException {
		if (object != null) {
			if (object.has("logo")) {
				logo = object.getString("logo");
			}
			if (object.has("name")) {
				name = CommonUtils.removeNullText(object.getString("name"));
			}
			if (object.has("tel")) {
				tel = CommonUtils.removeNullText(object.getString("tel"));
			}
			if (object.has("address")) {
				// Carets are removed from the result of removeNullText, after it runs.
				address = CommonUtils.removeNullText(object.getString("address"))
						.replace("^", "");
			}
			if (object.has("imgMapUrl")) {
				imgMapUrl = object.getString("imgMapUrl");
			}
			if(object.has("longitude")) {
				longitude = object.getDouble("longitude");
			}
			if(object.has("latitude")) {
				latitude = object.getDouble("latitude");
			}
			if (object.has("list")) {
				JSONArray array = object.getJSONArray("list");
				if (!CommonUtils.isJsonArrayEmpty(array)) {
					// Elements go straight into the field, so a JSONException from one leaves a
					// partial list. An empty or absent array leaves contacts as it was.
					contacts = new ArrayList<ShopInfo2.ShopContact>();
					for (int i = 0; i < array.length(); ++i) {
						ShopContact contact = new ShopContact();
						contact.parseJson(array.getJSONObject(i));
						contacts.add(contact);
					}
				}
			}
		}
	}

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

	public String getAddress() {
		return address;
	}

	public String getImgMapUrl() {
		return imgMapUrl;
	}

	public List<ShopContact> getContacts() {
		return contacts;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	/**
	 * An inner, non-static class: each ShopContact keeps a reference to the ShopInfo2 that made
	 * it. Code outside ShopInfo2 must therefore create one through an instance, as in info.new
	 * ShopContact().
	 */
	public class ShopContact {
		private String contactName;
		private String contactTel;
		private String mobile;

		public String getContactName() {
			return contactName;
		}

		public void parseJson(JSONObject object) throws JSONException {
			// A null object leaves all three fields unchanged.
			if (object != null) {
				if (object.has("contactName")) {
					contactName = CommonUtils.removeNullText(object
							.getString("contactName"));
				}
				if (object.has("contactTel")) {
					contactTel = CommonUtils.removeNullText(object.getString("contactTel"));
				}
				if(object.has("mobile")) {
					mobile = CommonUtils.removeNullText(object.getString("mobile"));
				}
			}
		}

		public String getMobile() {
			return mobile;
		}
	}
}
