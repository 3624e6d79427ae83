package com.gallelio.slidingmenu.ui.vo;

import java.util.List;

/**
 * What a new user fills in at registration.
 */
public class UserSummaryVO {
	private String nickname;
	private String phone;
	private String realName;
	private String email;
	private String address;
	private List<UserLabelVO> labels;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public List<UserLabelVO> getLabels() {
		return labels;
	}

	public void setLabels(List<UserLabelVO> labels) {
		this.labels = labels;
	}
}
