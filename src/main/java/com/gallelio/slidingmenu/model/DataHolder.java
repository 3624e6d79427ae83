package com.gallelio.slidingmenu.model;

/**
 * What LocationCollector found: a GPS fix, a network fix, the wifi and the cells. Each is null
 * when that source gave nothing.
 */
public class DataHolder {
	private Position gps;
	private Coordinate agps;
	private Category wifi;
	private ListPage cell;

	public DataHolder(Position gps, Coordinate agps, Category wifi, ListPage cell) {
		this.gps = gps;
		this.agps = agps;
		this.wifi = wifi;
		this.cell = cell;
	}

	public Position getGps() {
		return gps;
	}

	public Coordinate getAgps() {
		return agps;
	}

	public Category getWifi() {
		return wifi;
	}

	public ListPage getCell() {
		return cell;
	}
}
