/*
 * Carries the username and password entered for login as two plain strings, stored and returned
 * unchanged by their accessors.
 */
package com.gallelio.slidingmenu.dao.entity;

/**
 * 登陆时的凭证
 * 
 */
public class LoginCredential {

	private String username;

	private String password;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
