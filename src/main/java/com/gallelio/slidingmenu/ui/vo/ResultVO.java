package com.gallelio.slidingmenu.ui.vo;

/**
 * An emoji: code is its drawable resource id, message its resource name and detail the bracketed
 * text it stands for, e.g. "[微笑]".
 */
public class ResultVO {
	private int code;
	private String message;
	private String detail;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
