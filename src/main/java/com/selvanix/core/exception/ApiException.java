package com.selvanix.core.exception;

/**
 * 接口异常
 */
public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;
}
