/*
 * Wraps a core ApiClient for music calls, signs requests through a static callback and maps
 * outcomes to listener codes. The constructor reads AppConfig's prefix and key once, so both must
 * be set before construction. The secret is read each time a request is signed. queryMusic reports
 * on the caller's thread before it returns.
 */
package com.selvanix.music.api;

import android.content.Context;
import android.content.ContextWrapper;

import com.selvanix.core.api.ApiCallback;
import com.selvanix.core.api.ApiClient;
import com.selvanix.core.api.ApiResponse;
import com.selvanix.core.exception.ApiException;
import com.selvanix.core.util.HashUtils;
import com.selvanix.music.api.listener.ResponseListener;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class MusicApiClient {

	ApiClient client;

	public MusicApiClient(Context context) {
		client = new ApiClient(AppConfig.APP_PREFIX, context, AppConfig.APP_KEY, defaultCallback);
	}

	public void setDeviceId(String deviceId) {
		client.setDeviceId(deviceId);
	}

	public void setAppVersion(int appVersion) {
		client.setAppVersion(appVersion);
	}

	public void setAppVersionName(String versionName) {
		client.setAppVersionName(versionName);
	}

	/**
	 * Code 0 means status "ok". Any other status gives 1 with the response, and an I/O or API
	 * failure gives 1 with null. A null listener is allowed.
	 */
	public void queryMusic(String method, Map<String, Object> params, ResponseListener listener) {
		try {
			ApiResponse res = client.getResponse(method, params);
			if (res.getStatus().equals("ok")) {
				if (listener != null) {
					listener.onResponse(0, res);
				}
			} else {
				if (listener != null) {
					listener.onResponse(1, res);
				}
			}
		} catch (IOException | ApiException e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onResponse(1, null);
			}
		}
	}

	public InputStream getResponseStream(String method, Map<String, Object> params){
		try {
			return client.getResponseWithInputStream(method, params);
		} catch (IOException | ApiException e) {
			e.printStackTrace();
		}
		// Failures are printed and turned into null, so callers must check the result.
		return null;
	}
	
	/**
	 * The storage hooks keep nothing: reads give null or 0, and writes return 0. If the MD5
	 * algorithm is missing, signing returns null.
	 */
	private static ApiCallback defaultCallback = new ApiCallback() {

		@Override
		public String getSignedData(Context context, String data) {
			// MD5 of the data followed by the app secret
			try {
				return HashUtils.md5(data + AppConfig.APP_SECRET);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public String getString(ContextWrapper contextWrapper, String key) {
			return null;
		}

		@Override
		public long getLong(ContextWrapper contextWrapper, String key) {
			return 0;
		}

		@Override
		public int putString(ContextWrapper contextWrapper, String key, String element) {
			return 0;
		}

		@Override
		public int putLong(ContextWrapper contextWrapper, String key, long element) {
			return 0;
		}
	};
}
