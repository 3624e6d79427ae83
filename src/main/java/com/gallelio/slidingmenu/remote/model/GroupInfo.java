/*
 * Holds one chat group parsed from JSON, plus setters that let other parsers such as GroupRequest
 * build a partial group field by field. parse copies present keys, clamps the member count, copies
 * the category array into a list and hands the nested owner object to UserProfile.fromJson.
 */
package com.gallelio.slidingmenu.remote.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfo
{
	private String groupId;
	private String name;
	private String iconPath;
	private int groupLevel;
	private String description;
	private List<String> groupCategory;
	private UserProfile owner;
	private int personNum;
	private String gid;
	private boolean deleted;
	private boolean isMyGroup;	//判断当前登录者是否为已加群用户
	private int needAudit;
	
	public void setOwner(UserProfile owner) {
		this.owner = owner;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * Fields change only for keys that are present, so a reused instance keeps earlier values for
	 * missing keys, and a null argument does nothing. The group id comes from the JSON key id, and
	 * needAudit from isNeedAudit.
	 */
	public void parse(JSONObject jsonObject) throws JSONException
	{
		if(jsonObject != null)
		{
			if(jsonObject.has("id"))
			{
				groupId = jsonObject.getString("id");
			}
			
			if(jsonObject.has("name"))
			{
				name = jsonObject.getString("name");
			}
			
			if(jsonObject.has("iconPath"))
			{
				iconPath = jsonObject.getString("iconPath");
			}
			
			if(jsonObject.has("groupLevel"))
			{
				groupLevel = jsonObject.getInt("groupLevel");
			}
			
			if(jsonObject.has("description"))
			{
				description = jsonObject.getString("description");
			}
			
			// The isNull check makes a JSON null keep the previous count instead of letting getInt
			// throw. A negative count such as -3 is stored as 0, and since no setter exists,
			// getPersonNum never returns a value below zero.
			if(jsonObject.has("personNum") && !jsonObject.isNull("personNum"))
			{
				personNum = jsonObject.getInt("personNum");
				if(personNum<0)
				{
					personNum = 0;
				}
			}
			
			if(jsonObject.has("groupCategory") && !jsonObject.isNull("groupCategory"))
			{
				JSONArray jsonArray = jsonObject.getJSONArray("groupCategory");
				// A new list is built on each parse, so the categories reflect only the latest
				// array; each element is read with getString.
				groupCategory = new ArrayList<String>();
				for(int i=0; i<jsonArray.length(); i++)
				{
					groupCategory.add(jsonArray.getString(i));
				}
			}
			
			if(jsonObject.has("isNeedAudit")){
				this.needAudit = jsonObject.getInt("isNeedAudit");
			}
			
			if(jsonObject.has("owner") && !jsonObject.isNull("owner"))
			{
				// A new UserProfile replaces any owner set earlier through setOwner.
				owner = new UserProfile();
				owner.fromJson(jsonObject.getJSONObject("owner"));
			}
			
			if(jsonObject.has("gid"))
			{
				gid = jsonObject.getString("gid");
			}
			
			if(jsonObject.has("deleted"))
			{
				deleted = jsonObject.getBoolean("deleted");
			}
			
			if(jsonObject.has("isMyGroup"))
			{
				isMyGroup = jsonObject.getBoolean("isMyGroup");
			}
			
		}
		
	}

	public boolean isMyGroup() {
		return isMyGroup;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public String getGid() {
		return gid;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public UserProfile getOwner() {
		return owner;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	

	public int getNeedAudit(){
		return this.needAudit;
	}
	
	public int getPersonNum() {
		return personNum;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getName() {
		return name;
	}

	public String getIconPath() {
		return iconPath;
	}

	public String getDescription() {
		return description;
	}

	public List<String> getGroupCategory() {
		return groupCategory;
	}
	
}
