package com.selvanix.core.http;

import com.google.api.client.auth.oauth2.AuthorizationCodeFlow;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.RefreshTokenRequest;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

/**
 * The OAuth flow of the API: loads and stores the credential, and refreshes its token at the
 * token URL.
 */
public class OAuthFlow extends AuthorizationCodeFlow {

	protected OAuthFlow(OAuthFlowBuilder builder) {
		super(builder);
	}

	/**
	 * 用 refresh token 换新的 access token
	 */
	public RefreshTokenRequest refreshTokenRequest(String refreshToken) {
		return new RefreshTokenRequest(getTransport(), getJsonFactory(),
				new GenericUrl(getTokenServerEncodedUrl()), refreshToken)
				.setClientAuthentication(getClientAuthentication())
				.setRequestInitializer(getRequestInitializer());
	}

	public static class OAuthFlowBuilder extends AuthorizationCodeFlow.Builder {

		public OAuthFlowBuilder(Credential.AccessMethod accessMethod,
				HttpTransport transport, JsonFactory jsonFactory,
				GenericUrl tokenServerUrl,
				HttpExecuteInterceptor clientAuthentication, String clientId) {
			super(accessMethod, transport, jsonFactory, tokenServerUrl,
					clientAuthentication, clientId, tokenServerUrl.build());
		}

		@Override
		public OAuthFlowBuilder setCredentialStore(
				com.google.api.client.auth.oauth2.CredentialStore credentialStore) {
			super.setCredentialStore(credentialStore);
			return this;
		}

		@Override
		public OAuthFlow build() {
			return new OAuthFlow(this);
		}
	}
}
