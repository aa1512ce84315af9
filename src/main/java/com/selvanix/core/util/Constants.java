package com.selvanix.core.util;

public class Constants {

	/** 请求所带的 user agent */
	public static final String USER_AGENT = "SelvanixMusic";
}
