package com.gallelio.slidingmenu.model;

import java.util.ArrayList;

/**
 * The serving cell and its neighbours. type is the phone type (TelephonyManager.PHONE_TYPE_*) and
 * carrier the operator name; the cell values are public fields, as buildLocationJson reads them.
 */
public class ListPage {
	private int type;
	private String carrier;

	public int mcc;
	public int mnc;
	public int cellId;
	public int lac;
	/** Signal level in dBm. */
	public int strength;
	public ArrayList<Bounds> neighboringCells = new ArrayList<Bounds>();

	public ListPage(int type, String carrier) {
		this.type = type;
		this.carrier = carrier;
	}

	public int getType() {
		return type;
	}

	public String getCarrier() {
		return carrier;
	}
}
