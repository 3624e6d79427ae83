package com.gallelio.slidingmenu.ui.vo;

import java.io.Serializable;

/**
 * A contact of a supplier without VIP status. phone is the mobile number and tel the fixed line.
 * Serializable because the supplier detail VOs holding it are.
 */
public class ContactOnlyNomalVO implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String phone;
	private String tel;
	private String email;
	private String address;
	private String qq;

	public ContactOnlyNomalVO(int id, String name, String phone, String tel, String email,
			String address, String qq) {
		this.id = id;
		this.name = name;
		this.phone = phone;
		this.tel = tel;
		this.email = email;
		this.address = address;
		this.qq = qq;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getTel() {
		return tel;
	}
}
