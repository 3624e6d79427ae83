/*
 * Extends UserProfile parsing with friend-request fields. fromJson lets the superclass read the
 * shared keys first, then adds the request id, timestamp and new flag, and replaces userName with
 * the remark when one is given.
 */
package com.gallelio.slidingmenu.remote.model;

import com.gallelio.slidingmenu.common.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendRequest extends UserProfile {

	private String requestId;
	private long dateTime;
	private boolean isNew;

	@Override
	public void fromJson(JSONObject jsonObject) throws JSONException
	{
		super.fromJson(jsonObject);
		if(jsonObject != null)
		{
			if(jsonObject.has("requestId"))
			{
				requestId = jsonObject.getString("requestId");
			}

			if(jsonObject.has("dateTime"))
			{
				dateTime = jsonObject.getLong("dateTime");
			}

			if(jsonObject.has("isNew"))
			{
				isNew = jsonObject.getBoolean("isNew");
			}
			
			// optString gives an empty string when remark is missing, so userName falls back to
			// the JSON userName; either way this overrides any value set by super.fromJson.
			if(jsonObject.has("userName"))
			{
				// 备注为空时使用用户名
				userName = jsonObject.optString("remark");
				if(CommonUtils.isNullOrEmpty(userName))
				{
					userName = jsonObject.getString("userName");
				}
			}
		}
	}

	public boolean isNew() {
		return isNew;
	}

}
