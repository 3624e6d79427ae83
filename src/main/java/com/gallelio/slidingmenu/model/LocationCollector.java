package com.gallelio.slidingmenu.model;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.TelephonyManager;

import com.gallelio.slidingmenu.common.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers what the phone knows about where it is: the last GPS and network fixes, the wifi in use
 * with the access points in range, and the serving cell with its neighbours. A source that is
 * switched off, not permitted or empty is left null.
 */
public class LocationCollector {
	private Context context;

	public LocationCollector(Context context) {
		this.context = context;
	}

	/**
	 * Never returns null; each source missing is null inside the holder.
	 */
	public DataHolder collect() {
		Position gps = null;
		Coordinate agps = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (fix != null) {
				gps = new Position(fix.getLatitude(), fix.getLongitude(), fix.getAccuracy());
			}
			fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (fix != null) {
				agps = new Coordinate(fix.getLatitude(), fix.getLongitude(), fix.getAccuracy());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new DataHolder(gps, agps, collectWifi(), collectCell());
	}

	/**
	 * Returns null when no source gave anything, so no position can be worked out.
	 */
	public DataHolder locate() {
		DataHolder holder = collect();
		if (holder.getGps() == null && holder.getAgps() == null && holder.getWifi() == null
				&& holder.getCell() == null) {
			return null;
		}
		return holder;
	}

	/**
	 * The given fix is taken as the GPS position; the other sources are collected as usual.
	 */
	public DataHolder locate(double longitude, double latitude, float accuracy) {
		DataHolder holder = collect();
		return new DataHolder(new Position(latitude, longitude, accuracy), holder.getAgps(),
				holder.getWifi(), holder.getCell());
	}

	/**
	 * The location JSON (see CommonUtils.buildLocationJson) for the given fix, as a string.
	 */
	public String buildLocationParams(double latitude, double longitude, float accuracy) {
		return CommonUtils.buildLocationJson(locate(longitude, latitude, accuracy)).toString();
	}

	private Category collectWifi() {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm.getConnectionInfo();
			if (info == null || info.getBSSID() == null) {
				return null;
			}
			ArrayList<Tag> others = new ArrayList<Tag>();
			List<ScanResult> results = wm.getScanResults();
			if (results != null) {
				for (ScanResult result : results) {
					if (!info.getBSSID().equalsIgnoreCase(result.BSSID)) {
						others.add(new Tag(result.BSSID, result.level));
					}
				}
			}
			return new Category(info.getBSSID(), info.getRssi(), others);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Only GSM and LTE cells are read; for LTE the tracking area code stands in for the lac.
	 */
	private ListPage collectCell() {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			List<CellInfo> cells = tm.getAllCellInfo();
			if (cells == null || cells.isEmpty()) {
				return null;
			}
			ListPage page = new ListPage(tm.getPhoneType(), tm.getNetworkOperatorName());
			String operator = tm.getNetworkOperator();
			if (operator != null && operator.length() > 3) {
				page.mcc = Integer.parseInt(operator.substring(0, 3));
				page.mnc = Integer.parseInt(operator.substring(3));
			}
			for (CellInfo cell : cells) {
				int cellId, lac, strength;
				if (cell instanceof CellInfoGsm) {
					CellIdentityGsm id = ((CellInfoGsm) cell).getCellIdentity();
					cellId = id.getCid();
					lac = id.getLac();
					strength = ((CellInfoGsm) cell).getCellSignalStrength().getDbm();
				} else if (cell instanceof CellInfoLte) {
					CellIdentityLte id = ((CellInfoLte) cell).getCellIdentity();
					cellId = id.getCi();
					lac = id.getTac();
					strength = ((CellInfoLte) cell).getCellSignalStrength().getDbm();
				} else {
					continue;
				}
				if (cell.isRegistered()) {
					page.cellId = cellId;
					page.lac = lac;
					page.strength = strength;
				} else {
					page.neighboringCells.add(new Bounds(page.mcc, page.mnc, cellId, lac, strength));
				}
			}
			return page;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
