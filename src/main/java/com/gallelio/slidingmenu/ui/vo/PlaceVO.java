package com.gallelio.slidingmenu.ui.vo;

import java.util.List;

/**
 * A place with its contacts. A supplier's contact page reuses the fields: name holds the logo URL,
 * address the supplier's name, city the telephone, district the address, phone the map image URL;
 * MallService stores the longitude in latitude and the latitude in longitude, and the contact page
 * swaps them back.
 */
public class PlaceVO {
	private String name;
	private String address;
	private String city;
	private String district;
	private String phone;
	private double latitude;
	private double longitude;
	private List<ContactVO> items;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public List<ContactVO> getItems() {
		return items;
	}

	public void setItems(List<ContactVO> items) {
		this.items = items;
	}
}
