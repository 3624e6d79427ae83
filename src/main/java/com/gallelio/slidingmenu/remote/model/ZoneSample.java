/*
 * Stores one timestamped sample of three numbers, which parseJson reads from the nei, wai, tu and
 * time keys into inner, outer, picture and time. Absent keys keep 0.
 */
package com.gallelio.slidingmenu.remote.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ZoneSample {
	private double inner;
	private double outer;
	private double picture;
	private long time;

	public double getInner() {
		return inner;
	}
	
	/**
	 * object must be non-null.
	 */
	public void parseJson(JSONObject object) throws JSONException {
		if (object.has("nei")) {
			inner = object.getDouble("nei");
		}
		if (object.has("wai")) {
			outer = object.getDouble("wai");
		}
		if (object.has("tu")) {
			picture = object.getDouble("tu");
		}
		if (object.has("time")) {
			time = object.getLong("time");
		}
	}

	public double getOuter() {
		return outer;
	}

	public double getPicture() {
		return picture;
	}

	public long getTime() {
		return time;
	}

}
