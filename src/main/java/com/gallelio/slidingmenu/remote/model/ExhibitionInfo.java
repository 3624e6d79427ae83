/*
 * Maps one exhibition record from a JSON object onto a flat bean. parse copies each present key
 * into its field, turns the numeric sourceType into a BonConstants.ExhibitionType, runs several
 * text fields through CommonUtils.removeNullText and flattens the imgs array into an ordered map.
 * The nested children list is never read from JSON; callers attach it with setChildren. top can be
 * overwritten with setTop after parsing, and getters return the stored values unchanged.
 */
package com.gallelio.slidingmenu.remote.model;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitionInfo
{
	private String id;
	private String name;
	/**
	 * Set from a JSON integer used as an ordinal into ExhibitionType.values(); stays null when the
	 * key is absent.
	 */
	private BonConstants.ExhibitionType sourceType;
	private String sourceUrl;
	private String address;
	private long startTime;
	private long endTime;
	private long createTime;
	private String imgUrl;
	private String iconUrl;
	private String logoPath;
	private String host;
	private String unit;
	private String intro;
	private String exhibit;
	private String contactInfo;
	private String dues;
	private String pavilionName;
	private int top;
	private int template;
	/**
	 * Filled only through setChildren; parse leaves it untouched, so it is null until a caller
	 * assigns it.
	 */
	private ArrayList<ExhibitionInfo> children;
	private String schedule;
	private String scienceDay;
	private String traffic;
	private String hotel;
	private String travel;
	private String hotspot;
	private int exhibitionType;
	// 模块排序
	private int orderId;

	private String shortUrl;
	
	private String longUrl;
	/**
	 * Image entries gathered from every object in the imgs array, keyed by each object's own keys,
	 * in order of first insertion.
	 */
	private LinkedHashMap<String, String> imgs;
	
	public String getDues()
	{
		return dues;
	}

	public String getPavilionName()
	{
		return pavilionName;
	}

	public String getLongUrl()
	{
		return longUrl;
	}

	public String getShortUrl()
	{
		return shortUrl;
	}

	public long getStartTime()
	{
		return startTime;
	}



	public long getEndTime()
	{
		return endTime;
	}

	public String getSourceUrl()
	{
		return sourceUrl;
	}

	/**
	 * Overwrites the value parse read from the top key; a later parse that has that key replaces
	 * it again.
	 */
	public void setTop(int top)
	{
		this.top = top;
	}



	public void setChildren(ArrayList<ExhibitionInfo> children)
	{
		this.children = children;
	}



	/**
	 * Assigns a field only when its key is present, so absent keys keep whatever the instance held
	 * before, and a null argument is ignored. If a present value can't be converted, getInt or
	 * getLong throws JSONException, and fields read earlier in the same call stay updated.
	 */
	public void parse(JSONObject jsonObject) throws JSONException
	{
		if(jsonObject != null)
		{
			if(jsonObject.has("id"))
			{
				id = jsonObject.getString("id");
			}
			
			if(jsonObject.has("name"))
			{
				name = jsonObject.getString("name");
			}
			
			if(jsonObject.has("sourceType"))
			{
				// The integer is used as an ordinal: 0 maps to the first ExhibitionType constant,
				// and a value below zero or at least values().length throws
				// ArrayIndexOutOfBoundsException rather than JSONException.
				sourceType = BonConstants.ExhibitionType.values()[jsonObject.getInt("sourceType")];
			}
			
			if(jsonObject.has("sourceUrl"))
			{
				sourceUrl = jsonObject.getString("sourceUrl");
			}
			
			if(jsonObject.has("address"))
			{
				// These free-text fields go through CommonUtils.removeNullText before they are
				// stored, while schedule, scienceDay, hotspot, traffic, hotel and travel below are
				// stored exactly as read.
				address = CommonUtils.removeNullText(jsonObject.getString("address"));
			}
			
			if(jsonObject.has("createTime"))
			{
				createTime = jsonObject.getLong("createTime");
			}
			
			if(jsonObject.has("imgUrl"))
			{
				imgUrl = jsonObject.getString("imgUrl");
			}
			
			if(jsonObject.has("iconUrl"))
			{
				iconUrl = jsonObject.getString("iconUrl");
			}
			
			if(jsonObject.has("logoPath"))
			{
				logoPath = jsonObject.getString("logoPath");
			}
			
			if(jsonObject.has("host"))
			{
				host = CommonUtils.removeNullText(jsonObject.getString("host"));
			}

			if(jsonObject.has("unit"))
			{
				unit = CommonUtils.removeNullText(jsonObject.getString("unit"));
			}
			
			if(jsonObject.has("intro"))
			{
				intro = CommonUtils.removeNullText(jsonObject.getString("intro"));
			}
			if(jsonObject.has("exhibit"))
			{
				exhibit = CommonUtils.removeNullText(jsonObject.getString("exhibit"));
			}
			if(jsonObject.has("contactInfo"))
			{
				contactInfo = CommonUtils.removeNullText(jsonObject.getString("contactInfo"));
			}
			if(jsonObject.has("dues"))
			{
				dues = CommonUtils.removeNullText(jsonObject.getString("dues"));
			}
			if(jsonObject.has("pavilionName"))
			{
				pavilionName = CommonUtils.removeNullText(jsonObject.getString("pavilionName"));
			}
			if(jsonObject.has("top"))
			{
				top = jsonObject.getInt("top");
			}
			if(jsonObject.has("template"))
			{
				template = jsonObject.getInt("template");
			}
			if(jsonObject.has("schedule"))
			{
				schedule = jsonObject.getString("schedule");
			}
			if(jsonObject.has("scienceDay"))
			{
				scienceDay = jsonObject.getString("scienceDay");
			}
			if(jsonObject.has("hotspot"))
			{
				hotspot = jsonObject.getString("hotspot");
			}
			if(jsonObject.has("traffic"))
			{
				traffic = jsonObject.getString("traffic");
			}
			if(jsonObject.has("hotel"))
			{
				hotel = jsonObject.getString("hotel");
			}
			if(jsonObject.has("travel"))
			{
				travel = jsonObject.getString("travel");
			}
			if(jsonObject.has("exhibitionType"))
			{
				exhibitionType = jsonObject.getInt("exhibitionType");
			}
			
			if(jsonObject.has("orderId"))
			{
				orderId = jsonObject.getInt("orderId");
			}
			
			if(jsonObject.has("longUrl"))
			{
				longUrl = CommonUtils.removeNullText(jsonObject.getString("longUrl"));
			}
			
			if(jsonObject.has("shortUrl"))
			{
				shortUrl = CommonUtils.removeNullText(jsonObject.getString("shortUrl"));
			}
			
			if(jsonObject.has("startTime"))
			{
				startTime = jsonObject.getLong("startTime");
			}
			
			if(jsonObject.has("endTime"))
			{
				endTime = jsonObject.getLong("endTime");
			}
			
			// A fresh map replaces any earlier one whenever the key is present, even if the array
			// is empty. Each element must be a JSON object, and its keys are copied in the order
			// jo.keys() yields them. A key repeated across elements keeps its first position but
			// takes the later value, e.g. [{"a":"1"},{"b":"2"},{"a":"3"}] yields {a=3, b=2}.
			if(jsonObject.has("imgs"))
			{
				imgs = new LinkedHashMap<String, String>();
				JSONArray ja = jsonObject.getJSONArray("imgs");
				for (int i = 0; i < ja.length(); i++)
				{
					JSONObject jo = ja.getJSONObject(i);
					Iterator<String> itt = jo.keys();
					while(itt.hasNext()) 
					{
					     String  st = itt.next();//拿到key的值
					     String  diff = jo.getString(st);//传入key,获得value
					     imgs.put(st, diff);//存入集合
					}
				}
			}
		}
	}
	
	public BonConstants.ExhibitionType getSourceType() {
		return sourceType;
	}
	
	public LinkedHashMap<String, String> getImgs() {
		return imgs;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public int getTop() {
		return top;
	}

	public int getTemplate() {
		return template;
	}

	public ArrayList<ExhibitionInfo> getChildren() {
		return children;
	}

	public String getLogoPath() {
		return logoPath;
	}

	public String getHost() {
		return host;
	}

	public String getUnit() {
		return unit;
	}

	public String getIntro() {
		return intro;
	}

	public String getExhibit() {
		return exhibit;
	}

	public String getSchedule() {
		return schedule;
	}

	public String getScienceDay() {
		return scienceDay;
	}

	public String getHotspot() {
		return hotspot;
	}

	public String getTraffic() {
		return traffic;
	}

	public String getHotel() {
		return hotel;
	}

	public String getTravel() {
		return travel;
	}

	/**
	 * 获取模块类型
	 */
	public int getExhibitionType() {
		return exhibitionType;
	}

	public int getOrderId() {
		return orderId;
	}

	public String getContactInfo() {
		return contactInfo;
	}

}
