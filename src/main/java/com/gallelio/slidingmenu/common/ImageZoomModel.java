package com.gallelio.slidingmenu.common;

import java.io.Serializable;

/**
 * 大图浏览的一张图片，以列表形式放在 Intent 的 "images" 中传给图片浏览界面
 */
public class ImageZoomModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public String imgUrl;
	public String desc;
}
