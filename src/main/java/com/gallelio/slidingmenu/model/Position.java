package com.gallelio.slidingmenu.model;

/**
 * A GPS fix.
 */
public class Position {
	private double latitude;
	private double longitude;
	private float accuracy;

	public Position(double latitude, double longitude, float accuracy) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getAccuracy() {
		return accuracy;
	}
}
