/*
 * Reads a product's id, name, three image URLs and description from JSON, ignoring a null object
 * and keeping earlier values for any key that is not present.
 */
package com.gallelio.slidingmenu.remote.model;

import com.gallelio.slidingmenu.common.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Product{
	private int productId;
	private String productName;
	private String imgSmallUrl;
	private String imgMidUrl;
	private String imgBigUrl;
	private String description;
	
	public int getProductId() {
		return productId;
	}
	
	public String getProductName() {
		return productName;
	}
	
	public String getImgSmallUrl() {
		return imgSmallUrl;
	}
	
	public String getImgMidUrl() {
		return imgMidUrl;
	}
	
	public String getImgBigUrl() {
		return imgBigUrl;
	}
	
	
	public String getDescription() {
		return description;
	}
	
	
	public void parseJson(JSONObject jo) throws JSONException {
		if (jo != null) {
			if(jo.has("productId")) {
				// getInt needs a numeric value; a non-numeric productId throws JSONException and
				// leaves the later fields unread.
				productId = jo.getInt("productId");
			}
			if(jo.has("productName")) {
				productName = jo.getString("productName");
			}
			// These image keys start with a capital I, and JSON key lookup is case-sensitive, so
			// keys spelled imgBigUrl would not match.
			if(jo.has("ImgBigUrl")) {
				imgBigUrl = jo.getString("ImgBigUrl");
			}
			if(jo.has("ImgMidUrl")) {
				imgMidUrl = jo.getString("ImgMidUrl");
			}
			if(jo.has("ImgSmallUrl")) {
				imgSmallUrl = jo.getString("ImgSmallUrl");
			}
			
			if(jo.has("descrip")){
				description = CommonUtils.removeNullText(jo.getString("descrip"));
			}
		}
	}
}
