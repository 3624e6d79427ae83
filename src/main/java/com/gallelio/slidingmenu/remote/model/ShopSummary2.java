/*
 * Holds the short form of a shop. parse copies the id, logo, name, summary, vip and verification
 * flags, browse count and cleaned text fields, and getters return them.
 */
package com.gallelio.slidingmenu.remote.model;

import com.gallelio.slidingmenu.common.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopSummary2
{
	private int id;
	private String logo;
	private String name;
	private String summary;
	private int vip;
	private int verification;
	private int browseNumber;
	private String address;
	private String productIntroduce;

	public int getId()
	{
		return id;
	}

	/**
	 * Absent keys and a null object leave fields unchanged. A present value that can't be read as
	 * the expected type raises JSONException, after earlier fields have already been written.
	 */
	public void parse(JSONObject jsonObject) throws JSONException
	{
		if(jsonObject != null)
		{
			if(jsonObject.has("id"))
			{
				id = jsonObject.getInt("id");
			}
			if(jsonObject.has("logo"))
			{
				logo = jsonObject.getString("logo");
			}
			if(jsonObject.has("name"))
			{
				name = jsonObject.getString("name");
			}
			if(jsonObject.has("summary"))
			{
				summary = jsonObject.getString("summary");
			}
			if(jsonObject.has("verification"))
			{
				verification = jsonObject.getInt("verification");
			}
			if(jsonObject.has("vip"))
			{
				vip = jsonObject.getInt("vip");
			}
			if(jsonObject.has("browseNumber"))
			{
				browseNumber = jsonObject.getInt("browseNumber");
			}
			if(jsonObject.has("address"))
			{
				// Every caret is stripped, e.g. "A^B" becomes "AB", while productIntroduce goes
				// through CommonUtils.removeNullText instead.
				address = jsonObject.getString("address").replace("^", "");
			}
			if(jsonObject.has("productIntroduce"))
			{
				productIntroduce = CommonUtils.removeNullText(jsonObject.getString("productIntroduce"));
			}
		}
	}

	public String getLogo()
	{
		return logo;
	}

	public String getName()
	{
		return name;
	}

	public int getVip()
	{
		return vip;
	}

	public int getVerification()
	{
		return verification;
	}

	public int getBrowseNumber()
	{
		return browseNumber;
	}

	public String getAddress()
	{
		return address;
	}

	public String getProductIntroduce()
	{
		return productIntroduce;
	}

}
