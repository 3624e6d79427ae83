/*
 * Builds a shop profile from a JSONObject. Scalar keys are copied only when present, and adImg,
 * weiUrl and productIntroduce pass through CommonUtils.removeNullText, while carets are stripped
 * from the address. The resourceList and contactList arrays become Resource and ContactInfo lists,
 * with each element parsed by that class's own parseJson. Absent keys or a null object leave
 * fields as they were, so a new instance keeps null and 0 defaults.
 */
package com.gallelio.slidingmenu.remote.model;

import java.util.ArrayList;
import java.util.List;

import com.gallelio.slidingmenu.common.CommonUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopProfile {
	private int id;
	private int parentId;
	private String adImg;
	private String name;
	private String summary;
	private int vip;
	private int verification;
	private String logo;
	private String weiUrl;
	private int eFlag;
	private int contactFlag;
	private int productCount;
	private String adUrl;
	private String productIntroduce;
	private List<Resource> resources;
	private List<ContactInfo> contacts;
	private String shareUrl;
	private String address;
	private double longitude;
	private double latitude;

	public double getLongitude() {
		return longitude;
	}

	public void parseJson(JSONObject object) throws JSONException {
		// Null input is ignored.
		if (object != null) {
			if (object.has("id")) {
				id = object.getInt("id");
			}
			if (object.has("parentId")) {
				parentId = object.getInt("parentId");
			}
			if (object.has("adImg")) {
				adImg = CommonUtils.removeNullText(object.getString("adImg"));
			}
			if (object.has("name")) {
				name = object.getString("name");
			}
			if (object.has("summary")) {
				summary = object.getString("summary");
			}
			if (object.has("vip")) {
				vip = object.getInt("vip");
			}
			if (object.has("verification")) {
				verification = object.getInt("verification");
			}
			if (object.has("weiUrl")) {
				weiUrl = CommonUtils.removeNullText(object.getString("weiUrl"));
			}
			if (object.has("logo")) {
				logo = object.getString("logo");
			}
			if (object.has("contactFlag")) {
				contactFlag = object.getInt("contactFlag");
			}
			if (object.has("eFlag")) {
				eFlag = object.getInt("eFlag");
			}
			if (object.has("productCount")) {
				productCount = object.getInt("productCount");
			}
			if (object.has("adUrl")) {
				adUrl = object.getString("adUrl");
			}
			if (object.has("productIntroduce")) {
				productIntroduce = CommonUtils.removeNullText(object
						.getString("productIntroduce"));
			}
			if (object.has("shareUrl")) {
				shareUrl = object.getString("shareUrl");
			}
			if (object.has("address")) {
				// Removes every caret, so "No.5^East" gives "No.5East".
				address = object.getString("address").replace("^", "");
			}
			// getDouble takes whole numbers too; an absent key leaves 0.0, the same value as a
			// real zero coordinate.
			if (object.has("longitude")) {
				longitude = object.getDouble("longitude");
			}
			if (object.has("latitude")) {
				latitude = object.getDouble("latitude");
			}
			if (object.has("resourceList")) {
				// Throws JSONException if resourceList is present but not an array, such as a JSON
				// null.
				JSONArray array = object.getJSONArray("resourceList");
				if (!CommonUtils.isJsonArrayEmpty(array)) {
					// Built in temp and assigned only after every element parses, so a failure
					// keeps the previous resources.
					List<Resource> temp = new ArrayList<Resource>();
					for (int i = 0; i < array.length(); ++i) {
						Resource resource = new Resource();
						resource.parseJson(array.getJSONObject(i));
						temp.add(resource);
					}
					resources = temp;
				}
			}
			if (object.has("contactList")) {
				JSONArray array = object.getJSONArray("contactList");
				// An empty array leaves contacts unchanged, which is null on a fresh object.
				if (!CommonUtils.isJsonArrayEmpty(array)) {
					List<ContactInfo> temp = new ArrayList<ContactInfo>();
					for (int i = 0; i < array.length(); ++i) {
						ContactInfo contact = new ContactInfo();
						contact.parseJson(array.getJSONObject(i));
						temp.add(contact);
					}
					contacts = temp;
				}
			}
		}
	}

	public double getLatitude() {
		return latitude;
	}
	
	public int getId() {
		return id;
	}

	public int getParentId() {
		return parentId;
	}

	public String getAdImg() {
		return adImg;
	}

	public String getName() {
		return name;
	}

	public String getSummary() {
		return summary;
	}

	public int getVip() {
		return vip;
	}

	public int getVerification() {
		return verification;
	}

	public String getLogo() {
		return logo;
	}

	public String getWeiUrl() {
		return weiUrl;
	}

	public int getEFlag() {
		return eFlag;
	}

	public int getContactFlag() {
		return contactFlag;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public String getProductIntroduce() {
		return productIntroduce;
	}

	public List<Resource> getResources() {
		return resources;
	}

	/**
	 * Either null or a non-empty list after parsing, since empty arrays are skipped.
	 */
	public List<ContactInfo> getContacts() {
		return contacts;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getAddress() {
		return address;
	}

}
