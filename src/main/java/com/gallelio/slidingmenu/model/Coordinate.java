package com.gallelio.slidingmenu.model;

/**
 * A network (AGPS) fix: the same latitude, longitude and accuracy as a GPS fix.
 */
public class Coordinate extends Position {

	public Coordinate(double latitude, double longitude, float accuracy) {
		super(latitude, longitude, accuracy);
	}
}
