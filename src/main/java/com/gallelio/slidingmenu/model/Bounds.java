package com.gallelio.slidingmenu.model;

/**
 * A neighbouring cell: country and network codes, cell id, area code and signal level in dBm.
 */
public class Bounds {
	private int mcc;
	private int mnc;
	private int cellId;
	private int lac;
	private int strength;

	public Bounds(int mcc, int mnc, int cellId, int lac, int strength) {
		this.mcc = mcc;
		this.mnc = mnc;
		this.cellId = cellId;
		this.lac = lac;
		this.strength = strength;
	}

	public int getMcc() {
		return mcc;
	}

	public int getMnc() {
		return mnc;
	}

	public int getCellId() {
		return cellId;
	}

	public int getLac() {
		return lac;
	}

	public int getStrength() {
		return strength;
	}
}
