/*
 * Holds one contact entry parsed from a JSONObject: up to three landline and three mobile numbers,
 * plus name, address, email and other fields. parseJson copies each key only when it is present,
 * and getters expose some of the fields.
 */
package com.gallelio.slidingmenu.remote.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactInfo {
	private int id;
	private String tel1;
	private String tel2;
	private String tel3;
	private String mobile1;
	private String mobile2;
	private String mobile3;
	private String address;
	private String name;
	private String cService;
	private String email;
	private String qq;
	
	public int getId() {
		return id;
	}
	
	/**
	 * object must not be null, as there is no null check. getInt throws JSONException if id holds
	 * a non-numeric value, and by then the string keys before it are already stored.
	 */
	public void parseJson(JSONObject object) throws JSONException {
		if (object.has("tel1")) {
			tel1 = object.getString("tel1");
		}
		if (object.has("tel2")) {
			tel2 = object.getString("tel2");
		}
		if (object.has("tel3")) {
			tel3 = object.getString("tel3");
		}
		if (object.has("mobile1")) {
			mobile1 = object.getString("mobile1");
		}
		if (object.has("mobile2")) {
			mobile2 = object.getString("mobile2");
		}
		if (object.has("mobile3")) {
			mobile3 = object.getString("mobile3");
		}
		if (object.has("name")) {
			name = object.getString("name");
		}
		if (object.has("address")) {
			address = object.getString("address");
		}
		if (object.has("id")) {
			id = object.getInt("id");
		}
		if (object.has("cService")) {
			cService = object.getString("cService");
		}
		if (object.has("qq")) {
			qq = object.getString("qq");
		}
		if (object.has("email")) {
			email = object.getString("email");
		}
	}

	public String getTel1() {
		return tel1;
	}

	public String getMobile1() {
		return mobile1;
	}

	public String getAddress() {
		return address;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getQq() {
		return qq;
	}
}
