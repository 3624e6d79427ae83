/*
 * Plain mutable holder for a channel's name, icon and url strings; every field starts null and
 * each setter stores its argument unchecked.
 */
package com.gallelio.slidingmenu.dao.entity;

public class Channel {
	
	private String name;
	private String icon;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
