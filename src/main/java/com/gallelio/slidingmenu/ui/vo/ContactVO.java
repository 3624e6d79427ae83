package com.gallelio.slidingmenu.ui.vo;

/**
 * A contact person of a supplier and his mobile number.
 */
public class ContactVO {
	private String name;
	private String phone;

	public ContactVO(String name, String phone) {
		this.name = name;
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}
}
