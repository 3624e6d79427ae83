package com.gallelio.slidingmenu.common;

/**
 * 即时通讯登录密码：由账号生成，单向（MD5），客户端不需要还原
 */
public class PasswordUtils {

	/**
	 * The chat-service password of an account: the MD5 (lowercase hex) of the account id.
	 */
	public static String encrypt(String text) {
		return Md5Hasher.md5(text);
	}
}
