package com.gallelio.slidingmenu.model;

/**
 * A wifi access point in range: its BSSID and signal level in dBm.
 */
public class Tag {
	private String mac;
	private int strength;

	public Tag(String mac, int strength) {
		this.mac = mac;
		this.strength = strength;
	}

	public String getMac() {
		return mac;
	}

	public int getStrength() {
		return strength;
	}
}
