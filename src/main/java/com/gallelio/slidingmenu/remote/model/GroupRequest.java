/*
 * Decodes one group notification from a flat JSON object. parse always creates an empty GroupInfo
 * first. A requestType of 1 hands the whole object to Request.fromJson and stops; otherwise the
 * group fields, event, status, time and id are read, and the event decides whether the same object
 * also describes a joining user, or a group owner plus an inviter.
 */
package com.gallelio.slidingmenu.remote.model;

import com.gallelio.slidingmenu.common.BonConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupRequest
{
	private BonConstants.DealResult dealResult;
	
	private long dateTime;
	
	private Request systemRequest; //系统消息
	private GroupInfo group;
	private UserProfile inviter;
	private UserProfile joinUser;
	private BonConstants.GroupEvent groupEvent;
	private String requestContent;
	private String requestId;
	
	
	public String getRequestId() {
		return requestId;
	}

	public void parse(JSONObject jsonObject) throws JSONException
	{
		if(jsonObject != null)
		{
			group = new GroupInfo();
			if(jsonObject.has("requestType"))
			{
				// For a system request the group stays an empty GroupInfo, and groupEvent,
				// dealResult and the user fields stay null. When requestType is absent, only the
				// empty group is set.
				if(jsonObject.getInt("requestType") == 1)
				{
					systemRequest = new Request();
					systemRequest.fromJson(jsonObject);
					return;
				}
				
				if(jsonObject.has("groupId"))
				{
					group.setGroupId(jsonObject.getString("groupId"));
				}
				
				if(jsonObject.has("groupName"))
				{
					group.setName(jsonObject.getString("groupName"));
				}
				
				if(jsonObject.has("description"))
				{
					group.setDescription(jsonObject.getString("description"));
				}
				
				if(jsonObject.has("iconPath"))
				{
					group.setIconPath(jsonObject.getString("iconPath"));
				}
				
				if(jsonObject.has("groupRequestType") && !jsonObject.isNull("groupRequestType"))
				{
					// groupRequestType and requestStatus are ordinals into their BonConstants
					// enums; an index outside values() throws ArrayIndexOutOfBoundsException.
					groupEvent = BonConstants.GroupEvent.values()[jsonObject.getInt("groupRequestType")];
				}
				
				if(jsonObject.has("requestStatus"))
				{
					dealResult = BonConstants.DealResult.values()[jsonObject.getInt("requestStatus")];
				}
				
				if(jsonObject.has("dateTime"))
				{
					dateTime = jsonObject.getLong("dateTime");
				}
				if(jsonObject.has("requestId"))
				{
					requestId = jsonObject.getString("requestId");
				}
				
				// The event must be decoded before this branch. With no groupRequestType, or with
				// any other event, neither joinUser nor inviter is created.
				if(groupEvent == BonConstants.GroupEvent.JOIN)
				{
					joinUser = new UserProfile();
					joinUser.fromJson(jsonObject);
					
					if(jsonObject.has("requestContent"))
					{
						requestContent = jsonObject.getString("requestContent");
					}
				}
				else if(groupEvent == BonConstants.GroupEvent.INVITE)
				{
					// The owner is read from the same top-level object, so UserProfile.fromJson
					// sees the request's own keys; the inviter gets only a user name.
					UserProfile ownerProfile = new UserProfile();
					ownerProfile.fromJson(jsonObject);
					group.setOwner(ownerProfile);

					inviter = new UserProfile();
					if(jsonObject.has("invitorUserName"))
					{
						inviter.setUserName(jsonObject.getString("invitorUserName"));
					}
					
				}
			}
		}
	}

	public GroupInfo getGroup() {
		return group;
	}

	public UserProfile getInviter() {
		return inviter;
	}

	public UserProfile getJoinUser() {
		return joinUser;
	}

	public BonConstants.GroupEvent getGroupEvent() {
		return groupEvent;
	}

	public String getRequestContent() {
		return requestContent;
	}
	
	public BonConstants.DealResult getDealResult() {
		return dealResult;
	}

	public long getDateTime() {
		return dateTime;
	}

	public Request getSystemRequest() {
		return systemRequest;
	}

}
