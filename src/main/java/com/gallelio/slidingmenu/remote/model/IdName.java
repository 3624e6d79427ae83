/*
 * Pairs an id with a name read from JSON. parse sets each one only when its key exists; a null
 * argument throws NullPointerException at the first has call.
 */
package com.gallelio.slidingmenu.remote.model;

import org.json.JSONException;
import org.json.JSONObject;

public class IdName
{
	private String id;
	private String name;
	
	public String getId()
	{
		return id;
	}

	public void parse(JSONObject jsonObject) throws JSONException
	{
		if(jsonObject.has("id"))
		{
			id = jsonObject.getString("id");
		}
		
		if(jsonObject.has("name"))
		{
			name = jsonObject.getString("name");
		}
	}

	public String getName()
	{
		return name;
	}

}
