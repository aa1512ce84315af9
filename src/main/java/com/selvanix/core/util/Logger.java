package com.selvanix.core.util;

import android.util.Log;

public class Logger {

	private static final String TAG = "MusicSDK";

	public static void d(String message) {
		Log.d(TAG, message);
	}

	public static void e(String message) {
		Log.e(TAG, message);
	}

	public static void v(String message) {
		Log.v(TAG, message);
	}

	public static void w(String message) {
		Log.w(TAG, message);
	}

	public static void w(String tag, String message) {
		Log.w(tag, message);
	}
}
