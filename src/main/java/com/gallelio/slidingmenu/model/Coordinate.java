package com.gallelio.slidingmenu.model;

/**
 * A network (AGPS) fix.
 */
public class Coordinate {
	private double latitude;
	private double longitude;
	private float accuracy;

	public Coordinate(double latitude, double longitude, float accuracy) {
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
