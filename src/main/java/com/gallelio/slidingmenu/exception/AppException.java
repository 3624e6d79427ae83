/*
 * Unchecked exception that the remote classes throw for network failures and for server error
 * codes, with a message chosen per constructor.
 */
package com.gallelio.slidingmenu.exception;

/**
 * 自定义运行时异常，可由错误码生成提示信息
 */
public class AppException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AppException() {
	}

	/**
	 * Turns a server errorCode into a message through ErrorMessages.fromCode.
	 */
	public AppException(int status) {
		super(ErrorMessages.fromCode(status));
	}
	
	public AppException(String message) {
		super(message);
	}

	public AppException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public AppException(Throwable throwable) {
		super(throwable);
	}

}
