/*
 * Builds a shop profile from JSON, including location and contact data. parse copies scalar keys,
 * cleans several text fields, strips caret characters from the address, and turns resourceList and
 * contactList into lists whose elements each parse themselves through parseJson. There are no
 * setters, so values change only through parse.
 */
package com.gallelio.slidingmenu.remote.model;

import com.gallelio.slidingmenu.common.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopProfile2
{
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
	private String shareUrl;

	private String address;
	private double longitude;
	private double latitude;
	private List<Resource> resourceList;
	private List<ContactInfo> contactList;
	
	
	public double getLongitude() {
		return longitude;
	}
	/**
	 * A null object is ignored, and absent keys leave fields as they were. On a fresh instance
	 * that means 0 for ints, 0.0 for coordinates and null for strings and lists.
	 */
	public void parse(JSONObject jsonObject) throws JSONException
	{
		if(jsonObject != null)
		{
			if(jsonObject.has("id"))
			{
				id = jsonObject.getInt("id");
			}
			if(jsonObject.has("parentId"))
			{
				parentId = jsonObject.getInt("parentId");
			}
			if(jsonObject.has("adImg"))
			{
				adImg = CommonUtils.removeNullText(jsonObject.getString("adImg"));
			}
			if(jsonObject.has("name"))
			{
				name = jsonObject.getString("name");
			}
			if(jsonObject.has("summary"))
			{
				summary = jsonObject.getString("summary");
			}
			if(jsonObject.has("vip"))
			{
				vip = jsonObject.getInt("vip");
			}
			if(jsonObject.has("verification"))
			{
				verification = jsonObject.getInt("verification");
			}
			if(jsonObject.has("weiUrl"))
			{
				weiUrl = CommonUtils.removeNullText(jsonObject.getString("weiUrl"));
			}
			if(jsonObject.has("logo"))
			{
				logo = jsonObject.getString("logo");
			}
			if(jsonObject.has("contactFlag"))
			{
				contactFlag = jsonObject.getInt("contactFlag");
			}
			if(jsonObject.has("eFlag"))
			{
				eFlag = jsonObject.getInt("eFlag");
			}
			if(jsonObject.has("productCount"))
			{
				productCount = jsonObject.getInt("productCount");
			}
			// adUrl and shareUrl are stored exactly as read, while adImg, weiUrl and
			// productIntroduce go through CommonUtils.removeNullText.
			if(jsonObject.has("adUrl"))
			{
				adUrl = jsonObject.getString("adUrl");
			}
			if(jsonObject.has("productIntroduce"))
			{
				productIntroduce = CommonUtils.removeNullText(jsonObject.getString("productIntroduce"));
			}
			if(jsonObject.has("shareUrl"))
			{
				shareUrl = jsonObject.getString("shareUrl");
			}
			if(jsonObject.has("address"))
			{
				// Every caret is removed, e.g. "Road 1^Building 2" becomes "Road 1Building 2";
				// nothing is put in its place.
				address = jsonObject.getString("address").replace("^", "");
			}
			// Coordinates are read with getDouble and kept as given, with no range check. A
			// missing key leaves 0.0, which getLongitude and getLatitude cannot tell apart from a
			// real zero.
			if(jsonObject.has("longitude"))
			{
				longitude = jsonObject.getDouble("longitude");
			}
			if(jsonObject.has("latitude"))
			{
				latitude = jsonObject.getDouble("latitude");
			}
			
			// Both lists follow one rule: the field is replaced only for an array that
			// CommonUtils.isJsonArrayEmpty finds non-empty, and only after every element has
			// parsed, so a failure partway through keeps the old list.
			if(jsonObject.has("resourceList"))
			{
				JSONArray jsonArray = jsonObject.getJSONArray("resourceList");
				if(!CommonUtils.isJsonArrayEmpty(jsonArray))
				{
					List<Resource> list = new ArrayList<Resource>();
					for(int i=0; i<jsonArray.length(); i++)
					{
						Resource r = new Resource();
						r.parseJson(jsonArray.getJSONObject(i));
						list.add(r);
					}
					resourceList = list;
				}
			}
			
			if(jsonObject.has("contactList"))
			{
				JSONArray jsonArray = jsonObject.getJSONArray("contactList");
				if(!CommonUtils.isJsonArrayEmpty(jsonArray))
				{
					List<ContactInfo> list = new ArrayList<ContactInfo>();
					for(int i=0; i<jsonArray.length(); i++)
					{
						ContactInfo c = new ContactInfo();
						// Each array element must be a JSON object, or getJSONObject throws
						// JSONException.
						c.parseJson(jsonArray.getJSONObject(i));
						list.add(c);
					}
					contactList = list;
				}
			}
			
		}
	}
	public double getLatitude() {
		return latitude;
	}
	public int getId()
	{
		return id;
	}

	public int getParentId()
	{
		return parentId;
	}

	public String getAdImg()
	{
		return adImg;
	}

	public String getName()
	{
		return name;
	}

	public String getSummary()
	{
		return summary;
	}

	public int getVip()
	{
		return vip;
	}

	public int getVerification()
	{
		return verification;
	}

	public String getLogo()
	{
		return logo;
	}

	public String getWeiUrl()
	{
		return weiUrl;
	}

	public int getEFlag()
	{
		return eFlag;
	}

	public int getContactFlag()
	{
		return contactFlag;
	}

	public String getAdUrl()
	{
		return adUrl;
	}

	public String getProductIntroduce()
	{
		return productIntroduce;
	}
	public String getShareUrl() {
		return shareUrl;
	}

	public String getAddress()
	{
		return address;
	}
	
	
	public List<Resource> getResourceList() {
		return resourceList;
	}
	public List<ContactInfo> getContactList() {
		return contactList;
	}
	

}
