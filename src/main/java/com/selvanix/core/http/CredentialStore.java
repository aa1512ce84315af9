package com.selvanix.core.http;

import android.content.Context;
import android.content.ContextWrapper;

import com.google.api.client.auth.oauth2.Credential;
import com.selvanix.core.api.ApiCallback;

/**
 * Keeps the access token, refresh token and expiry through the ApiCallback, under the user id.
 */
public class CredentialStore implements com.google.api.client.auth.oauth2.CredentialStore {

	private static final String ACCESS_TOKEN = "_access_token";
	private static final String REFRESH_TOKEN = "_refresh_token";
	private static final String EXPIRATION_TIME = "_expiration_time";

	private final ContextWrapper contextWrapper;
	private final ApiCallback callback;

	public CredentialStore(Context context, ApiCallback callback) {
		this.contextWrapper = new ContextWrapper(context);
		this.callback = callback;
	}

	/**
	 * False when no access token is kept for the user.
	 */
	@Override
	public boolean load(String userId, Credential credential) {
		String accessToken = callback.getString(contextWrapper, userId + ACCESS_TOKEN);
		if (accessToken == null) {
			return false;
		}
		credential.setAccessToken(accessToken);
		credential.setRefreshToken(callback.getString(contextWrapper, userId + REFRESH_TOKEN));
		credential.setExpirationTimeMilliseconds(
				callback.getLong(contextWrapper, userId + EXPIRATION_TIME));
		return true;
	}

	@Override
	public void store(String userId, Credential credential) {
		callback.putString(contextWrapper, userId + ACCESS_TOKEN, credential.getAccessToken());
		callback.putString(contextWrapper, userId + REFRESH_TOKEN, credential.getRefreshToken());
		Long expiration = credential.getExpirationTimeMilliseconds();
		callback.putLong(contextWrapper, userId + EXPIRATION_TIME,
				expiration == null ? 0 : expiration);
	}

	@Override
	public void delete(String userId, Credential credential) {
		callback.putString(contextWrapper, userId + ACCESS_TOKEN, null);
		callback.putString(contextWrapper, userId + REFRESH_TOKEN, null);
		callback.putLong(contextWrapper, userId + EXPIRATION_TIME, 0);
	}
}
