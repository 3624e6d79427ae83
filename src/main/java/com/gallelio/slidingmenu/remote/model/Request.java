/*
 * Adds a request id, time, content and status on top of the UserProfile fields, parsing the base
 * fields first and skipping a null object entirely.
 */
package com.gallelio.slidingmenu.remote.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Request extends UserProfile{
	private String requestId;
	private long dateTime;
	private String requestContent;
	private int requestStatus;

	public int getRequestStatus(){
		return requestStatus;
	}
	
	public String getRequestContent(){
		return requestContent;
	}
	
	public String getRequestId(){
		return requestId;
	}
	
	public long getDateTime(){
		return dateTime;
	}
	
	@Override
	public void fromJson(JSONObject jo) throws JSONException {
		if(jo != null){
			super.fromJson(jo);
			
			if(jo.has("requestId")){
				requestId = jo.getString("requestId");
			}

			if(jo.has("dateTime")){
				dateTime = jo.getLong("dateTime");
			}

			if(jo.has("requestContent")){
				requestContent = jo.getString("requestContent");
			}

			// An explicit JSON null status is skipped, leaving requestStatus at 0 on a fresh
			// object.
			if(jo.has("requestStatus") && !jo.isNull("requestStatus")){
				requestStatus = jo.getInt("requestStatus");
			}
		}
	}
}
