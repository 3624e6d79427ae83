package com.gallelio.slidingmenu.ui.vo;

import java.io.Serializable;

/**
 * A picture of a supplier's slide show and the page it links to. Serializable because the
 * supplier detail VOs holding it are.
 */
public class SlideImageVO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String url;
	private String description;
	private String adUrl;

	public SlideImageVO(String name, String url, String description, String adUrl) {
		this.name = name;
		this.url = url;
		this.description = description;
		this.adUrl = adUrl;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getAdUrl() {
		return adUrl;
	}
}
