package com.gallelio.slidingmenu.config;

/**
 * 行内 "@" 提问图标的缩放尺寸（像素）
 * <p>
 * The three callers cache the scaled icon under the same key, so all the pairs are equal.
 */
public class ImageSizeConfig {

	public static final int WIDTH = 40;
	public static final int HEIGHT = 40;

	public static final int width = WIDTH;
	public static final int height = HEIGHT;

	public static final int iconWidth = WIDTH;
	public static final int iconHeight = HEIGHT;
}
