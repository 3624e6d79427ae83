/*
 * Carries an icon entry's id, name and icon path read from JSON. parse copies only the keys
 * present and ignores a null object, and the three getters return the stored strings.
 */
package com.gallelio.slidingmenu.remote.model;

import org.json.JSONException;
import org.json.JSONObject;

public class IconItem
{
	private String id;
	private String name;
	private String iconPath;
	
	public String getId() {
		return id;
	}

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
			
			if(jsonObject.has("iconPath"))
			{
				iconPath = jsonObject.getString("iconPath");
			}
			
		}
	}
	
	public String getName()
	{
		return name;
	}

	public String getIconPath()
	{
		return iconPath;
	}

}
