/*
 * Holds the token, refresh token and expiresIn number read from a JSON object by parseJson, which
 * copies only the keys present, so absent keys keep whatever the object held before.
 */
package com.gallelio.slidingmenu.remote.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthToken {
	private String refreshToken;
	private String token;
	private long expiresIn;

	public String getToken() {
		return token;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	public void parseJson(JSONObject jo) throws JSONException {
		if (jo.has("refreshToken")){
			refreshToken = jo.getString("refreshToken");
		}
		
		if (jo.has("token")) {
			token = jo.getString("token");
		}

		if (jo.has("expiresIn")) {
			expiresIn = jo.getLong("expiresIn");
		}
	}
}
