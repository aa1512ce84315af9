package com.selvanix.core.api;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Signs the API calls and keeps the values that the credential store saves.
 */
public interface ApiCallback {

	/**
	 * 签名
	 */
	String getSignedData(Context context, String data);

	String getString(ContextWrapper contextWrapper, String key);

	long getLong(ContextWrapper contextWrapper, String key);

	int putString(ContextWrapper contextWrapper, String key, String element);

	int putLong(ContextWrapper contextWrapper, String key, long element);
}
