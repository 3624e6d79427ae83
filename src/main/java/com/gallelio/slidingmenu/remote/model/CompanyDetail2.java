/*
 * Models a company detail response. fromJson reads the scalar keys into fields, then builds lists
 * of Resource and Product by passing each array element to that type's parseJson. Fields are
 * overwritten only for keys that are present, so calling fromJson twice on one instance merges the
 * two objects. A list stays null, not empty, when its key is missing or its array has no elements,
 * so callers of getResourceList and getProductList must check for null.
 */
package com.gallelio.slidingmenu.remote.model;

import java.util.ArrayList;
import java.util.List;

import com.gallelio.slidingmenu.common.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyDetail2 {

    private int id;
    private int parentId;
    private String adImg;
    private String name;
    private String summary;
    private int vip;
    private int csgip;
    private int verification;
    private String logo;
    private String weiUrl;
    private int eFlag;
    private int productListCount;
    private int contactFlag;
    /**
     * Stays null unless fromJson saw a non-empty resourceList array; when filled, it keeps the
     * array's order.
     */
    private List<Resource> resourceList;
    private List<Product> productList;
    private String shareUrl;

    public int getId() {
	return id;
    }

    /**
     * A null argument is ignored. The key for csgip is the upper-case CSGIP, while every other key
     * here matches its field name exactly.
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
	    if (json.has("CSGIP"))
		csgip = json.getInt("CSGIP");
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
	    if (json.has("productListCount"))
		productListCount = json.getInt("productListCount");

	    if (json.has("shareUrl"))
		shareUrl = CommonUtils.removeNullText(json.getString("shareUrl"));

	    if (json.has("resourceList")) {
		JSONArray array = json.getJSONArray("resourceList");
		// The list is built in a local variable and assigned only after every element has been
		// read, so a JSONException partway through leaves the previous resourceList in place.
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

	    if (json.has("productList")) {
		JSONArray array = json.getJSONArray("productList");
		// Products follow the same pattern as resources: an empty array keeps productList null,
		// and an element that is not an object makes getJSONObject throw.
		if (array != null && array.length() > 0) {
		    List<Product> listProduct = new ArrayList<Product>();
		    for (int i = 0; i < array.length(); i++) {
			Product r = new Product();
			r.parseJson(array.getJSONObject(i));
			listProduct.add(r);
		    }
		    productList = listProduct;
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

    public int getProductListCount() {
	return productListCount;
    }

    public String getShareUrl() {
	return shareUrl;
    }

    public List<Resource> getResourceList() {
	return resourceList;
    }

    public List<Product> getProductList() {
	return productList;
    }

}
