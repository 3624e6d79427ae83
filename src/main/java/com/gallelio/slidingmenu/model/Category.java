package com.gallelio.slidingmenu.model;

import java.util.ArrayList;

/**
 * The wifi in use (BSSID and signal level in dBm) and the other access points in range.
 */
public class Category {
	private String mac;
	private int strength;
	private ArrayList<Tag> wifiList;

	public Category(String mac, int strength, ArrayList<Tag> wifiList) {
		this.mac = mac;
		this.strength = strength;
		this.wifiList = wifiList;
	}

	public String getMac() {
		return mac;
	}

	public int getStrength() {
		return strength;
	}

	public ArrayList<Tag> getWifiList() {
		return wifiList;
	}
}
