package com.gallelio.slidingmenu.ui.component.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局字体配置：默认字体文件（assets下的路径）和布局中为单个控件指定字体文件的属性。
 * 由 LocaleContextWrapper 在布局加载时应用到各个TextView。
 */
public class FontConfig {

	private static FontConfig instance;

	/**
	 * Loaded typefaces by asset path. A path that failed to load maps to null, so it is not tried
	 * again.
	 */
	private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

	private final String fontPath;
	private final int fontAttr;

	private FontConfig(Builder builder) {
		this.fontPath = builder.fontPath;
		this.fontAttr = builder.fontAttr;
	}

	/**
	 * 设置全局字体配置，在Application.onCreate中调用
	 */
	public static void init(FontConfig config) {
		instance = config;
	}

	/**
	 * 全局配置，未调用init时为null
	 */
	public static FontConfig get() {
		return instance;
	}

	public String getFontPath() {
		return fontPath;
	}

	public int getFontAttr() {
		return fontAttr;
	}

	/**
	 * 从assets加载字体，文件不存在或无法加载时返回null
	 */
	public static synchronized Typeface getTypeface(Context context, String path) {
		if (!typefaces.containsKey(path)) {
			Typeface typeface = null;
			try {
				typeface = Typeface.createFromAsset(context.getAssets(), path);
			} catch (Exception e) {
				e.printStackTrace();
			}
			typefaces.put(path, typeface);
		}
		return typefaces.get(path);
	}

	public static class Builder {
		private String fontPath;
		private int fontAttr;

		/**
		 * 默认字体文件，assets下的路径，如"fonts/xxx.ttf"
		 */
		public Builder setFontPath(String fontPath) {
			this.fontPath = fontPath;
			return this;
		}

		/**
		 * 布局中为单个控件指定字体文件路径的属性id
		 */
		public Builder setFontAttr(int fontAttr) {
			this.fontAttr = fontAttr;
			return this;
		}

		public FontConfig build() {
			return new FontConfig(this);
		}
	}
}
