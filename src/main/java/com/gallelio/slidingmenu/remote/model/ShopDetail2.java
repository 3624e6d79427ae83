/*
 * Builds a detailed shop view from JSON. parse copies the scalar fields, passes adImg, weiUrl and
 * shareUrl through CommonUtils.removeNullText, and turns the resourceList and productList arrays
 * into lists by letting each Resource and Product parse its own element. The class has no setters,
 * so values change only through parse.
 */
package com.gallelio.slidingmenu.remote.model;

import com.gallelio.slidingmenu.common.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetail2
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
	private int productListCount;
	private String shareUrl;
	private List<Resource> resourceList;
	private List<Product> productList;
	
	public int getId()
	{
		return id;
	}

	/**
	 * Fields are written only for present keys, and a null object is ignored. On a fresh instance,
	 * missing keys leave ints at 0 and strings and lists at null.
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
			// productListCount is read from its own key and is not derived from productList, so
			// the two can differ.
			if(jsonObject.has("productListCount"))
			{
				productListCount = jsonObject.getInt("productListCount");
			}
			if(jsonObject.has("shareUrl"))
			{
				shareUrl = CommonUtils.removeNullText(jsonObject.getString("shareUrl"));
			}
			// The list field is replaced only when CommonUtils.isJsonArrayEmpty rejects the array;
			// otherwise the previous list, null on a fresh instance, remains. The new list is
			// assigned after the loop, so a JSONException from any element leaves the old list in
			// place.
			if(jsonObject.has("resourceList"))
			{
				JSONArray jsonArray = jsonObject.getJSONArray("resourceList");
				if(!CommonUtils.isJsonArrayEmpty(jsonArray))
				{
					List<Resource> list = new ArrayList<Resource>();
					for(int i=0; i<jsonArray.length(); i++)
					{
						Resource r = new Resource();
						// Each element must be a JSON object, since getJSONObject throws
						// JSONException for anything else; the same holds for productList below.
						r.parseJson(jsonArray.getJSONObject(i));
						list.add(r);
					}
					resourceList = list;
				}
			}
			if(jsonObject.has("productList"))
			{
				JSONArray jsonArray = jsonObject.getJSONArray("productList");
				if(!CommonUtils.isJsonArrayEmpty(jsonArray))
				{
					List<Product> list = new ArrayList<Product>();
					for(int i=0; i<jsonArray.length(); i++)
					{
						Product p = new Product();
						p.parseJson(jsonArray.getJSONObject(i));
						list.add(p);
					}
					productList = list;
				}
			}
		}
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

	public int getProductListCount()
	{
		return productListCount;
	}

	public String getShareUrl()
	{
		return shareUrl;
	}

	public List<Resource> getResourceList()
	{
		return resourceList;
	}

	public List<Product> getProductList()
	{
		return productList;
	}

}
