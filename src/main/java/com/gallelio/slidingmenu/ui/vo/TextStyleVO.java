package com.gallelio.slidingmenu.ui.vo;

import android.webkit.WebSettings;

/**
 * A text size offered by the font dialog: its label, the web view size it sets, and whether it is
 * the one in use (shown bold).
 */
public class TextStyleVO {
	private String fontFamily;
	private WebSettings.TextSize textSize;
	private boolean bold;

	public TextStyleVO(String fontFamily, WebSettings.TextSize textSize) {
		this.fontFamily = fontFamily;
		this.textSize = textSize;
	}

	public String getFontFamily() {
		return fontFamily;
	}

	public WebSettings.TextSize getTextSize() {
		return textSize;
	}

	public boolean isBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}
}
