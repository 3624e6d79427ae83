package com.gallelio.slidingmenu.exception;

/**
 * 服务器错误码对应的提示信息
 */
public class ErrorMessages {

	/**
	 * The app compares no server error code other than 0 (success), so every code gets the same
	 * message, with the code appended.
	 */
	public static String fromCode(int code) {
		return "操作失败，请稍后重试(" + code + ")";
	}
}
