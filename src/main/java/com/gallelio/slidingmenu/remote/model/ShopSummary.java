/*
 * Combines a shop summary with its resources and products, parsed from a JSONObject. parseJson
 * copies each present key and passes adImg, weiUrl and shareUrl through
 * CommonUtils.removeNullText. It turns the resourceList and productList arrays into Resource and
 * Product lists through each element's parseJson. Missing keys, empty arrays and a null object
 * leave fields unchanged.
 */
package com.gallelio.slidingmenu.remote.model;

import java.util.ArrayList;
import java.util.List;

import com.gallelio.slidingmenu.common.CommonUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopSummary {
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
	private int productListCount;
	private String shareUrl;
	private List<Resource> resources;
	private List<Product> products;

	public int getId() {
		return id;
	}

	public void parseJson(JSONObject object) throws JSONException {
		// A null object makes the whole call a no-op.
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
			// productListCount comes from its own key and is not derived from the size of
			// products, so the two can differ.
			if (object.has("productListCount")) {
				productListCount = object.getInt("productListCount");
			}
			if (object.has("shareUrl")) {
				shareUrl = CommonUtils.removeNullText(object.getString("shareUrl"));
			}
			if (object.has("resourceList")) {
				// getJSONArray throws JSONException when resourceList is not an array, a JSON null
				// included.
				JSONArray array = object.getJSONArray("resourceList");
				if (!CommonUtils.isJsonArrayEmpty(array)) {
					// Resources are collected in temp and stored only at the end, so a Resource
					// that fails to parse leaves the earlier list in place.
					List<Resource> temp = new ArrayList<Resource>();
					for (int i = 0; i < array.length(); ++i) {
						Resource resource = new Resource();
						resource.parseJson(array.getJSONObject(i));
						temp.add(resource);
					}
					resources = temp;
				}
			}
			// The whole list is built in temp before
			// products is replaced, so a failing element keeps the earlier list.
			if (object.has("productList")) {
				JSONArray array = object.getJSONArray("productList");
				if (!CommonUtils.isJsonArrayEmpty(array)) {
					List<Product> temp = new ArrayList<Product>();
					for (int i = 0; i < array.length(); ++i) {
						Product product = new Product();
						product.parseJson(array.getJSONObject(i));
						temp.add(product);
					}
					products = temp;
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

	public List<Resource> getResources() {
		return resources;
	}

	/**
	 * Returns the stored list itself, which is null or non-empty after parsing.
	 */
	public List<Product> getProducts() {
		return products;
	}
}
