/*
 * Stores the full detail of one shop, filled by parseJson from a JSONObject. Scalar keys are
 * copied when present, some strings pass through CommonUtils.removeNullText, and carets are
 * stripped from the address. The resourceList and contactList arrays become Resource and
 * ContactInfo lists, with each element parsed by its own parseJson. Absent keys, a null object and
 * empty arrays all leave the matching fields untouched, so on a new instance they stay null or 0.
 */
package com.gallelio.slidingmenu.remote.model;

import java.util.ArrayList;
import java.util.List;

import com.gallelio.slidingmenu.common.CommonUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetail {
	private int id;
	private int parentId;
	private String adImg;
	private String name;
	private String address;
	private String summary;
	private int vip;
	private int csgip;
	private int verification;
	private String shareImgUrl; // 分享用的图片Url
	private String weiUrl;
	private int eFlag;
	private int contactFlag;
	private int productCount;
	private String adUrl;
	private String productIntroduce;
	private String shareUrl;
	private double longitude; // 经度
	private double latitude; // 纬度
	private List<Resource> resources;
	private List<ContactInfo> contacts;

	public int getId() {
		return id;
	}

	public void parseJson(JSONObject object) throws JSONException {
		// A null object makes parseJson a no-op.
		if (object != null) {
			if (object.has("id")) {
				id = object.getInt("id");
			}
			// getDouble also accepts a whole number such as 120; a missing key leaves 0.0.
			if (object.has("longitude")) {
				longitude = object.getDouble("longitude");
			}
			if (object.has("latitude")) {
				latitude = object.getDouble("latitude");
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
			// The server key is the upper-case CSGIP, while the field and getter use lower case.
			if (object.has("CSGIP")) {
				csgip = object.getInt("CSGIP");
			}
			if (object.has("verification")) {
				verification = object.getInt("verification");
			}
			if (object.has("weiUrl")) {
				weiUrl = CommonUtils.removeNullText(object.getString("weiUrl"));
			}
			if (object.has("shareImgUrl")) {
				shareImgUrl = object.getString("shareImgUrl");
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
				productIntroduce = CommonUtils.removeNullText(object.getString("productIntroduce"));
			}
			if (object.has("shareUrl")) {
				shareUrl = object.getString("shareUrl");
			}
			if(object.has("address")) {
				// Strips every caret, so "Road^12" becomes "Road12".
				address = object.getString("address").replace("^", "");
			}
			if (object.has("resourceList")) {
				// getJSONArray throws JSONException when the value is not an array, including a
				// JSON null.
				JSONArray array = object.getJSONArray("resourceList");
				if (array != null && array.length() > 0) {
					// The list is filled in temp and only then stored, so a failing element keeps
					// the earlier resources value.
					List<Resource> temp = new ArrayList<Resource>();
					for (int i = 0; i < array.length(); ++i) {
						Resource resource = new Resource();
						resource.parseJson(array.getJSONObject(i));
						temp.add(resource);
					}
					this.resources = temp;
				}
			}
			if (object.has("contactList")) {
				JSONArray array = object.getJSONArray("contactList");
				// Same pattern as resourceList, with the empty test handed to
				// CommonUtils.isJsonArrayEmpty.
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

	public int getParentId() {
		return parentId;
	}

	public String getAdImg() {
		return adImg;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getSummary() {
		return summary;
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

	public String getShareImgUrl() {
		return shareImgUrl;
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

	public String getShareUrl() {
		return shareUrl;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	/**
	 * Null unless parseJson saw a non-empty resourceList; otherwise the stored list itself.
	 */
	public List<Resource> getResources() {
		return resources;
	}

	public List<ContactInfo> getContacts() {
		return contacts;
	}

}
