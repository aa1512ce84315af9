package com.selvanix.core.exception;

/**
 * 认证异常
 */
public class AuthException extends ApiException {

	private static final long serialVersionUID = 1L;
}
