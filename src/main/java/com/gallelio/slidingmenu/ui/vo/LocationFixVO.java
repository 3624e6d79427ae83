package com.gallelio.slidingmenu.ui.vo;

/**
 * Today's pig prices of a city, kept in location-fix fields: latitude holds the nei (内三元) price,
 * longitude the wai (外三元) price, altitude the tu (土杂猪) price, timestamp the price's date and
 * provider the area's name.
 */
public class LocationFixVO {
	private double latitude;
	private double longitude;
	private double altitude;
	private long timestamp;
	private String provider;

	public double getLatitude() {
		return latitude;
	}

	public void setNeiValue(double neiValue) {
		this.latitude = neiValue;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setWaiValue(double waiValue) {
		this.longitude = waiValue;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setTuValue(double tuValue) {
		this.altitude = tuValue;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setDate(long date) {
		this.timestamp = date;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}
}
