/*
 * Reads a profile response in which the user data sits in a nested userInfo object, with
 * relationship and company data beside it. The nested part goes to UserProfile.fromJson, then the
 * outer keys fill the friend and subscription flags and the inherited company fields.
 */
package com.gallelio.slidingmenu.remote.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile2 extends UserProfile
{
	private boolean isSubscribe;
	private boolean isFriend;

	@Override
	public void fromJson(JSONObject jsonObject) throws JSONException
	{
		// userInfo is required: getJSONObject throws JSONException when it is missing, before any
		// outer key is read.
		super.fromJson(jsonObject.getJSONObject("userInfo"));
		if(jsonObject.has("isFriend"))
		{
			isFriend = jsonObject.getBoolean("isFriend");
		}
		
		if(jsonObject.has("isSubscribe"))
		{
			isSubscribe = jsonObject.getBoolean("isSubscribe");
		}
		
		if(jsonObject.has("companyId"))
		{
			companyId = jsonObject.getString("companyId");
		}
		
		// The isNull checks keep the previous companyType and mallType when the JSON value is
		// null, instead of letting getInt throw.
		if(jsonObject.has("companyType") && !jsonObject.isNull("companyType"))
		{
			companyType = jsonObject.getInt("companyType");
		}
		
		if(jsonObject.has("mallType") && !jsonObject.isNull("mallType"))
		{
			mallType = jsonObject.getInt("mallType");
		}
		
		if(jsonObject.has("companyLogo"))
		{
			reserved1 = jsonObject.getString("companyLogo");
		}
		
		if(jsonObject.has("companySummary"))
		{
			reserved2 = jsonObject.getString("companySummary");
		}
		

	}

	public boolean isSubscribe() {
		return isSubscribe;
	}

	public boolean isFriend() {
		return isFriend;
	}

}
