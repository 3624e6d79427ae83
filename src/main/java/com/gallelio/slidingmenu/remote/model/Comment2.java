/*
 * Reads one comment record from JSON into fields ready for display. parse fills the ids, content
 * and type, and picks a display name for both the author and the replied-to user, preferring the
 * remark over the plain user name.
 */
package com.gallelio.slidingmenu.remote.model;

import com.gallelio.slidingmenu.common.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment2
{
	private String commentId;
	private String userId;
	private String replyUserId;
	private String userDisplayName;
	private String replyDisplayName;
	private String content;
	private int type;
	
	public String getUserDisplayName()
	{
		return userDisplayName;
	}

	public void parse(JSONObject jsonObject) throws JSONException
	{
		if(jsonObject.has("commentId"))
		{
			commentId = jsonObject.getString("commentId");
		}
		
		if(jsonObject.has("userId"))
		{
			userId = jsonObject.getString("userId");
		}
		
		// The remark is looked at only when userName is present. If userRemark is missing, or
		// CommonUtils.isNullOrEmpty rejects it, userName is used, e.g. remark "" and userName "u1"
		// give "u1"; the reply name follows the same rule with replyRemark and replyUserName.
		if(jsonObject.has("userName"))
		{
			if(jsonObject.has("userRemark"))
			{
				userDisplayName = jsonObject.getString("userRemark");
			}
			
			if(CommonUtils.isNullOrEmpty(userDisplayName))
			{
				userDisplayName = jsonObject.getString("userName");
			}
		}
		
		if(jsonObject.has("replyUserId"))
		{
			replyUserId = jsonObject.getString("replyUserId");
		}
		
		if(jsonObject.has("replyUserName"))
		{
			if(jsonObject.has("replyRemark"))
			{
				replyDisplayName = jsonObject.getString("replyRemark");
			}
			
			if(CommonUtils.isNullOrEmpty(replyDisplayName))
			{
				replyDisplayName = jsonObject.getString("replyUserName");
			}
		}
		
		if(jsonObject.has("content"))
		{
			content = jsonObject.getString("content");
		}
		
		if(jsonObject.has("type"))
		{
			type = jsonObject.getInt("type");
		}
	}

	public String getReplyDisplayName()
	{
		return replyDisplayName;
	}

	public int getType()
	{
		return type;
	}

	public String getContent()
	{
		return content;
	}

}
