/*
 * Holds the token pair from an authentication response. parse copies whichever of the token,
 * refreshToken, expiresIn and url keys are present, and the two getters return the token strings.
 */
package com.gallelio.slidingmenu.remote.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthToken2
{
	private String token;
	private String refreshToken;
	private long expiresIn;
	
	private String url;

	public String getToken()
	{
		return token;
	}

	/**
	 * Fields are written only for keys that are present, so a reused instance keeps earlier values
	 * for any missing key.
	 */
	public void parse(JSONObject jsonObject) throws JSONException
	{
		if(jsonObject.has("token"))
		{
			token = jsonObject.getString("token");
		}
		
		if(jsonObject.has("refreshToken"))
		{
			refreshToken = jsonObject.getString("refreshToken");
		}
		
		if(jsonObject.has("expiresIn"))
		{
			expiresIn = jsonObject.getLong("expiresIn");
		}
		
		if(jsonObject.has("url"))
		{
			url = jsonObject.getString("url");
		}
	}

	public String getRefreshToken()	
	{
		return refreshToken;
	}

}
