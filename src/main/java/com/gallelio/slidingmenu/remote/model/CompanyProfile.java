/*
 * Models a company profile. fromJson reads the scalar keys, passes some strings through
 * CommonUtils.removeNullText, strips carets from the address, and builds lists of Resource and
 * ContactInfo from the nested arrays through their parseJson. It only overwrites fields whose keys
 * are present and ignores a null object, so a reused instance keeps stale values for keys the new
 * object lacks. Both lists stay null when their array is absent or empty.
 */
package com.gallelio.slidingmenu.remote.model;

import java.util.ArrayList;
import java.util.List;

import com.gallelio.slidingmenu.common.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyProfile {

    private int id;
    private int parentId;
    private String adImg;
    private String name;
    private String summary;
    private String address;
    private int verification;
    private int vip;
    private String logo;
    private String weiUrl;
    private int contactFlag;
    private int eFlag;
    private int productCount;
    private String adUrl;
    private String productIntroduce;
    private double score;
    private double ratio;
    private String shareUrl;
    private List<Resource> resourceList;
    private List<ContactInfo> contactList;

    public double getScore() {
	return score;
    }

    /**
     * There is no rollback: a JSONException midway leaves the fields assigned before it set and
     * the later ones unchanged.
     */
    public void fromJson(JSONObject json) throws JSONException {

	if (json != null) {
	    if (json.has("id"))
		id = json.getInt("id");
	    if (json.has("parentId"))
		parentId = json.getInt("parentId");
	    if (json.has("adImg"))
		adImg = CommonUtils.removeNullText(json.getString("adImg"));
	    if (json.has("name"))
		name = json.getString("name");
	    if (json.has("summary"))
		summary = json.getString("summary");
	    if (json.has("vip"))
		vip = json.getInt("vip");
	    if (json.has("verification"))
		verification = json.getInt("verification");
	    if (json.has("weiUrl"))
		weiUrl = CommonUtils.removeNullText(json.getString("weiUrl"));
	    if (json.has("logo"))
		logo = json.getString("logo");
	    if (json.has("contactFlag"))
		contactFlag = json.getInt("contactFlag");
	    if (json.has("eFlag"))
		eFlag = json.getInt("eFlag");
	    if (json.has("productCount"))
		productCount = json.getInt("productCount");
	    // adUrl and shareUrl are stored as read, without the removeNullText pass that adImg,
	    // weiUrl and productIntroduce get.
	    if (json.has("adUrl"))
		adUrl = json.getString("adUrl");
	    if (json.has("productIntroduce"))
		productIntroduce = CommonUtils.removeNullText(json.getString("productIntroduce"));
	    if (json.has("shareUrl"))
		shareUrl = json.getString("shareUrl");
	    if (json.has("address")) {
		// Every '^' is removed, so "No.5^Block^B" becomes "No.5BlockB".
		address = json.getString("address").replace("^", "");
	    }
	    if (json.has("longitude"))
		score = json.getDouble("longitude");
	    if (json.has("latitude"))
		ratio = json.getDouble("latitude");

	    if (json.has("resourceList")) {
		JSONArray array = json.getJSONArray("resourceList");
		// An empty array is skipped, so resourceList stays null instead of becoming an empty list.
		// The local list is assigned only after all elements have been read.
		if (array != null && array.length() > 0) {
		    List<Resource> resources = new ArrayList<Resource>();
		    for (int i = 0; i < array.length(); i++) {
			Resource r = new Resource();
			r.parseJson(array.getJSONObject(i));
			resources.add(r);
		    }
		    resourceList = resources;
		}
	    }

	    if (json.has("contactList")) {
		JSONArray array = json.getJSONArray("contactList");
		// Each element must be a JSON object or getJSONObject throws. Contacts keep the array's
		// order.
		if (array != null && array.length() > 0) {
		    List<ContactInfo> list = new ArrayList<ContactInfo>();
		    for (int i = 0; i < array.length(); i++) {
			ContactInfo r = new ContactInfo();
			r.parseJson(array.getJSONObject(i));
			list.add(r);
		    }
		    contactList = list;
		}
	    }
	}
    }

    public double getRatio() {
	return ratio;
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

    public String getAddress() {
	return address;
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

    public List<Resource> getResourceList() {
	return resourceList;
    }

    public List<ContactInfo> getContactList() {
	return contactList;
    }

    public String getShareUrl() {
	return shareUrl;
    }

}
