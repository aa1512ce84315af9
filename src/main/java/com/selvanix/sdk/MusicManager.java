package com.selvanix.sdk;

import android.content.Context;

import com.selvanix.music.api.AppConfig;
import com.selvanix.music.api.MusicApiClient;
import com.selvanix.music.api.listener.ResponseListener;

import java.io.InputStream;
import java.util.Map;

public class MusicManager {
	MusicApiClient apiClient;

	/**
	 * The key and secret go into static AppConfig fields shared by all instances. If either is
	 * null, both keep their previous values. They are set before the API client is created.
	 */
	public MusicManager(Context context, String appKey, String appSecret) {
		if (appKey != null && appSecret != null) {
			AppConfig.APP_KEY = appKey;
			AppConfig.APP_SECRET = appSecret;
		}
		apiClient = new MusicApiClient(context);
	}

	/**
	 * 设置设备ID
	 */
	public void setDeviceId(String deviceId) {
		apiClient.setDeviceId(deviceId);
	}

	/**
	 * 设置应用版本名
	 */
	public void setAppVersionName(String version) {
		apiClient.setAppVersionName(version);
	}

	/**
	 * 设置应用版本
	 */
	public void setAppVersion(int version) {
		apiClient.setAppVersion(version);
	}

	/**
	 * 查询音乐，结果通过回调返回
	 */
	protected void queryMusic(String methodName, Map<String, Object> parameters,
			ResponseListener callback) {
		// The result arrives through the callback, not as a return value.
		apiClient.queryMusic(methodName, parameters, callback);
	}

	/**
	 * 以流的形式返回结果
	 */
	protected InputStream getResponseStream(String methodName, Map<String, Object> parameters) {
		// The caller receives the stream and is responsible for closing it.
		return apiClient.getResponseStream(methodName, parameters);
	}

}
