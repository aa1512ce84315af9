/*
 * Builds, signs and sends every API call and keeps the OAuth credential current. request first
 * runs checkToken, which refreshes an expired token through the OAuth flow, then adds method,
 * version, device id, api key and a millisecond call id to the parameters, signs them with
 * getApiSig and appends the access token. A new transport is built per request, so proxy and
 * free-flow settings in ProxyConfig take effect on the next call. The context, api key, signature
 * provider and credential id are static, so each constructed instance replaces them for every
 * instance.
 */
package com.selvanix.core.http;

import android.content.Context;
import android.util.Pair;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.TokenErrorResponse;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.gson.GsonFactory;
import com.selvanix.core.exception.AuthException;
import com.selvanix.core.api.ApiCallback;
import com.selvanix.core.util.UrlUtils;
import com.selvanix.core.util.Constants;
import com.selvanix.core.util.Logger;
import com.selvanix.core.util.TimeUtils;

import java.io.IOException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RequestClient {

	/**
	 * Mutable static: TOKEN_URL and the page URLs are computed from it once at class load, so
	 * changing ENDPOINT later only redirects API calls.
	 */
	public static String ENDPOINT = "https://" + UrlUtils.API_HOST + "/api";
	public static String TOKEN_URL = ENDPOINT + "/oauth2/token";
	public static String ACCOUNT_PAGE_URL = ENDPOINT + "/third/account";
	public static String DETAIL_PAGE_BASE_URL = "/third/detail-web";
	public static String DETAIL_PAGE_URL = ENDPOINT + DETAIL_PAGE_BASE_URL;
	/** 超时 */
	private final int connectTimeout = 8000;
	/** readtimeout */
	private final int readTimeout = 60000;
	/** json 解析工厂 */
	private static final GsonFactory jsonFactory = new GsonFactory();
	/** flow */
	private OAuthFlow flow;
	/** credential */
	private Credential credential = null;
	/** appVersion */
	private int appVersion = 1;
	/**
	 * build 版本名
	 */
	private String appVersionName;
	/** signatureProvider */
	private static ApiCallback signatureProvider = null;
	/** context */
	private static Context context = null;
	/**
	 * apiKey
	 */
	private static String apiKey = null;

	private static String userId = null;

	/** userAgent */
	private String userAgent = Constants.USER_AGENT;

	/** apiVersion */
	private final String apiVersion = "1.1";

	/** deviceId */
	private String deviceId;

	/**
	 * Uses ProxyConfig's proxy when one is set, otherwise a direct connection.
	 */
	private static HttpTransport newTransport() {
		Proxy proxy = ProxyConfig.getProxy();
		NetHttpTransport transport = null;
		if (proxy != null) {
			transport = new NetHttpTransport.Builder()
					.setProxy(proxy).build();
		} else {
			transport = new NetHttpTransport.Builder().build();
		}
		return transport;
	}

	/**
	 * 创建requestfactory
	 * 
	 * @return HttpRequestFactory
	 */
	private HttpRequestFactory createRequestFactory() {
		return newTransport().createRequestFactory(
				new HttpRequestInitializer() {
					/**
					 * {@inheritDoc}
					 */
					@Override
					public void initialize(HttpRequest request) {
						request.setSuppressUserAgentSuffix(true);
						HttpHeaders headers = request
								.getHeaders();
						// 判断是否为替代通道
						if (ProxyConfig.isFreeNow()) {
							// 有替代通道的地址
							if (ProxyConfig.getProxy() != null) {
								// 有发送的用户名密码
								headers.setBasicAuthentication(ProxyConfig.APP_KEY,
										ProxyConfig.APP_SECRET);
							}
						}
						// userAgent is read when each request is initialized, so setter changes
						// apply from the next request.
						headers.setUserAgent(userAgent);
						// Redirects are not followed; with the library's default, a non-2xx status
						// makes execute throw HttpResponseException, an IOException that ApiClient
						// catches.
						request.setFollowRedirects(false);
						request.setConnectTimeout(connectTimeout);
						request.setReadTimeout(readTimeout);
						request
						.setParser(new JsonObjectParser(jsonFactory));
					}
				});
	}

	/**
	 * 设置 appVersion
	 * 
	 * @param appVersion
	 *            app 版本
	 */
	public void setAppVersion(int appVersion) {
		this.appVersion = appVersion;
		updateUserAgent();
	}

	/**
	 * 设置 appVersionName
	 * 
	 * @param appVersionName
	 *            app 版本名字
	 */
	public void setAppVersionName(String appVersionName) {
		this.appVersionName = appVersionName;
		updateUserAgent();
	}

	/**
	 * 设置 deviceId
	 * 
	 * @param deviceId
	 *            设备 id
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * 更新userAgent
	 */
	private void updateUserAgent() {
		// Example: USER_AGENT U, appVersionName "2.3" and appVersion 15 give "U/Music_SDK 2.3
		// build15"; before setAppVersionName is called the name formats as "null".
		userAgent = String.format("%s/Music_SDK %s build%d",
				Constants.USER_AGENT, appVersionName, appVersion);
	}

	/** 错误常量 */
	public static final String ERR_INVALID_GRANT = "invalid_grant",
			ERR_TOKEN_NOT_EXIST = "token_not_exist";

	/**
	 * build request
	 * 
	 * @param endPoint
	 *            地址
	 * @param params
	 *            参数
	 * @param deviceId
	 *            参数
	 * @return 请求参数
	 */
	private GenericUrl buildRequestParams(
			String endPoint, Map<String, Object> params, String deviceId) {
		GenericUrl genericUrl = new GenericUrl(
				endPoint);
		String key = null;
		Object value = null;
		// Scalar values go into the URL as given; a List must hold android Pairs whose first is a
		// String, each becoming key[first]=second, e.g. tags with (a,x),(b,y) gives tags[a]=x and
		// tags[b]=y, and an empty list sends tags with an empty value.
		for (Map.Entry<String, Object> entrySet : params.entrySet()) {
			key = entrySet.getKey();
			value = entrySet.getValue();
			if (value instanceof List<?>) {
				List<?> list = (List<?>) value;
				if (list.isEmpty()) {
					genericUrl.set(key, "");
				} else {
					for (Object item : list) {
						Pair<?, ?> pair = (Pair<?, ?>) item;
						genericUrl.set(key + "[" + (String) pair.first + "]",
								pair.second);
					}
				}
			} else {
				genericUrl.set(key, value);
			}
		}
		// device_id, api_key and call_id are written into both the URL and params so the signature
		// covers them; this also adds them to the caller's map.
		if (deviceId != null) {
			genericUrl.set("device_id", deviceId);
			params.put("device_id", deviceId);
		}
		genericUrl.set("api_key", apiKey);
		long callId = System
				.currentTimeMillis();
		// call_id is the current wall-clock milliseconds, so calls made in different milliseconds
		// produce different signed strings.
		genericUrl.set("call_id", callId);
		params.put("api_key", apiKey);
		params.put("call_id", callId);
		// The signature covers everything in params so far but not access_token, which is added
		// afterwards and only when a credential exists.
		genericUrl.set("api_sig", getApiSig(params));
		if (credential != null) {
			genericUrl.set("access_token",
					credential.getAccessToken());
		}
		return genericUrl;
	}

	/**
	 * 请求接口
	 * 
	 * @param apiMethod
	 *            apimethod
	 * @param param
	 *            参数
	 * @param method
	 *            请求方法
	 * @param data
	 *            post 数据
	 * @return 返回 HttpResponse
	 * @throws AuthException
	 *             认证异常
	 * @throws IOException
	 *             IOException
	 */
	public HttpResponse request(String apiMethod,
			Map<String, Object> param, String method, HttpContent data)
			throws AuthException, IOException {
		try {
			// A token failure other than invalid_grant is only logged, and the request still goes
			// out with whatever token is held.
			checkToken();
		} catch (TokenResponseException e) {
			e.printStackTrace();
			String error = e.getDetails().getError();
			Logger.e("error:" + error);
			if (ERR_INVALID_GRANT.equals(error)) {
				throw new AuthException();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Logger.e("error:" + e.getMessage());
		} catch (SecurityException e) {
			e.printStackTrace();
			Logger.e("error:" + e.getMessage());
		}

		// A null map is replaced so method and v can be added; a caller's map is modified in place
		// and keeps the keys added here and in buildRequestParams.
		if (param == null) {
			param = new HashMap<String, Object>();
		}
		param.put("method", apiMethod);
		param.put("v", apiVersion);

		GenericUrl params = buildRequestParams(
				ENDPOINT, param, deviceId);
		// 请求地址含 access_token，日志只记录接口名
		Logger.d("request:" + apiMethod);

		HttpRequest request = createRequestFactory().buildRequest(
				method, params, data);

		HttpResponse response;
		try {
			response = request.execute();
			Logger.v("resp received.");
		} catch (SocketTimeoutException e) {
			Logger.w("request:" + apiMethod
					+ "\nsocket time out,try again.");
			// A first socket timeout is retried once with the same request, including the same
			// call_id and signature; a second timeout propagates to the caller.
			response = request.execute();
			Logger.v("resp received.");
		}
		return response;
	}

	/**
	 * 构造函数
	 * 
	 * @param userId
	 *            userId
	 * @param context
	 *            context
	 * @param apiKey
	 *            apiKey
	 * @param signatureProvider
	 *            signatureProvider
	 */
	public RequestClient(String userId, Context context,
			String apiKey, ApiCallback signatureProvider) {
		// The short form stores and loads credentials under the id "NONE".
		this(userId, context, apiKey, signatureProvider, "NONE");
	}

	/**
	 * 构造函数
	 * 
	 * @param userId
	 *            userId
	 * @param context
	 *            context
	 * @param apiKey
	 *            apiKey
	 * @param signatureProvider
	 *            signatureProvider
	 * @param storedUserId
	 *            凭证存储所用的 id
	 */
	public RequestClient(String userId, Context context,
			String apiKey, ApiCallback signatureProvider,
			String storedUserId) {
		// These are static, so constructing another RequestClient changes the api key, context,
		// signer and credential id used by every existing instance.
		RequestClient.context = context;
		RequestClient.apiKey = apiKey;
		RequestClient.signatureProvider = signatureProvider;
		RequestClient.userId = storedUserId;

		// The flow uses the token URL, client authentication with the api key and no secret, and a
		// CredentialStore built on the context and signature provider to persist tokens.
		flow = new OAuthFlow.OAuthFlowBuilder(
				BearerToken.authorizationHeaderAccessMethod(),
				newTransport(), jsonFactory,
				new GenericUrl(TOKEN_URL),
				new ClientParametersAuthentication(RequestClient.apiKey,
						null), RequestClient.apiKey)
		// 记住凭证的存储器
				.setCredentialStore(
						new CredentialStore(context, signatureProvider))
				.build();
		try {
			// A load failure leaves credential null, so requests go out without access_token and
			// checkToken does nothing.
			credential = flow.loadCredential(storedUserId);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 检查token
	 * 
	 * @throws AuthException
	 *             认证
	 * @throws IOException
	 *             io
	 */
	public void checkToken() throws AuthException,
			IOException {
		if (credential == null) {
			return;
		}
		// Compares the synced time from TimeUtils with the credential's expiry; at or after expiry
		// the token is refreshed before the request is built.
		long currentTime = TimeUtils.getCurrentSyncMills();
		if (currentTime >= credential
				.getExpirationTimeMilliseconds()) {
			Logger.d("old access token expired,refresh ....");
			refreshToken();
		}
	}

	/**
	 * refreshtoken
	 * 
	 * @throws AuthException
	 *             异常
	 * @throws IOException
	 *             io
	 */
	public void refreshToken() throws AuthException,
			IOException {
		try {
			TokenResponse tokenResponse = flow.refreshTokenRequest(
					credential.getRefreshToken()).execute();
			// On success the new token replaces credential and is stored under the static userId.
			credential = flow.createAndStoreCredential(tokenResponse,
					userId);
			Logger.d("refresh by refresh token successed");
		} catch (TokenResponseException tokenResponseException) {
			tokenResponseException.printStackTrace();
			TokenErrorResponse tokenErrorResponse = tokenResponseException
					.getDetails();
			// With no error details the refresh is dropped quietly and the expired credential
			// stays in use.
			if (tokenErrorResponse == null) {
				return;
			}
			String responseError = tokenErrorResponse.getError();
			Logger.d("token response err:" + responseError);
			// token_not_exist and invalid_grant mean the refresh token can no longer be used and
			// become AuthException; every other token error is rethrown.
			if (ERR_TOKEN_NOT_EXIST.equals(responseError)
					|| ERR_INVALID_GRANT.equals(responseError)) {
				Logger.d("refresh by refresh token fail.");
				throw new AuthException();
			}
			throw tokenResponseException;
		}
	}

	/**
	 * api 签名
	 * 
	 * @param params
	 *            参数
	 * @return 返回签名的串
	 */
	public static String getApiSig(Map<String, Object> params) {
		// sort
		Map<String, Object> treeMap = new TreeMap<String, Object>(
				new Comparator<String>() {
					@Override
					public int compare(String str1, String str2) {
						// Never returns 0, so putAll keeps every key; since map keys are already
						// distinct this just sorts them ascending by String.compareTo.
						return str1.compareTo(str2) >= 0 ? 1 : -1;
					}
				});
		treeMap.putAll(params);

		// join
		StringBuilder sb = new StringBuilder();
		// Example: {v=1.1, method=m, api_key=k, call_id=5} joins as api_keykcall_id5methodmv1.1. A
		// List value appends its key then each Pair's second joined by commas, e.g. tagsx,y; the
		// Pair firsts are not signed.
		for (Map.Entry<String, Object> en : treeMap.entrySet()) {
			Object value = en.getValue();
			if (value instanceof List<?>) {
				List<?> values = (List<?>) value;
				sb.append(en.getKey());
				int size = values.size();
				for (int i = 0; i < size; i++) {
					Pair<?, ?> pair = (Pair<?, ?>) values.get(i);
					sb.append((String) pair.second);
					if (i < size - 1) {
						sb.append(",");
					}
				}
			} else {
				sb.append(en.getKey()).append(value);
			}
		}
		// Signing is delegated to the static signatureProvider with the static context, both set
		// by the most recent constructor call.
		return signatureProvider.getSignedData(context,
				sb.toString());
	}

}
