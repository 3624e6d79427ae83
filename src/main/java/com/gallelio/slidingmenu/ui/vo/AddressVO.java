package com.gallelio.slidingmenu.ui.vo;

/**
 * What FavorManager.forward and share take, kept in address fields: province holds the id of what
 * is forwarded, district its text and street its image URL. setId, setResourceId and setFid are
 * other names for setProvince, setContent for setDistrict and setImageUrl for setStreet.
 */
public class AddressVO {
	private String province;
	private String district;
	private String street;

	public void setProvince(String province) {
		this.province = province;
	}

	public void setId(String id) {
		this.province = id;
	}

	public void setResourceId(String resourceId) {
		this.province = resourceId;
	}

	public void setFid(String fid) {
		this.province = fid;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setContent(String content) {
		this.district = content;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setImageUrl(String imageUrl) {
		this.street = imageUrl;
	}

	public String getProvince() {
		return province;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}
}
