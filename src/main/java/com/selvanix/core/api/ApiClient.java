/*
 * Wraps RequestClient with the request shapes the rest of the app uses: raw GET or POST streams,
 * and GET or POST calls whose JSON body Gson turns into an ApiResponse. The setters only forward
 * device and version data to the held RequestClient, which signs each request and adds the access
 * token. The two ApiResponse methods turn network, timeout and parse failures into failed
 * responses carrying one of the message constants, so callers check isSuccess instead of catching;
 * an invalid_grant error is raised as AuthException instead. The stream methods hand the open body
 * stream to the caller, who must close it.
 */
package com.selvanix.core.api;

import android.content.Context;

import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.selvanix.core.exception.AuthException;
import com.selvanix.core.util.GsonFactory;
import com.selvanix.core.util.Logger;
import com.selvanix.core.util.StringUtils;
import com.selvanix.core.http.RequestClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;

public class ApiClient {
	/** 服务器响应异常 */
	public static final String NETWORK_ERROR_RESPONSE_EXCEPTION = "服务器响应异常";
	/** 请求超时 */
	public static final String NETWORK_ERROR_REQUEST_TIMEOUT = "请求超时";
	/** 默认网络错误 */
	public static final String NETWORK_ERROR_DEFAULT = "数据加载错误";
	/** 请求连接失败 */
	public static final String NETWORK_ERROR_REQUEST_FAILED = "请求网络失败";

	/** invalid_grant */
	public static final String ERR_INVALID_GRANT = "invalid_grant";
	/** Dependency */
	RequestClient client;

	/**
	 * One Gson per ApiClient; postResponse locks on it while parsing, getResponse does not.
	 */
	private Gson gson = GsonFactory.createGson();

	public ApiClient(String appKey, Context context, String apiKey,
			ApiCallback signatureProvider) {
		// appKey goes into RequestClient's first constructor argument; that constructor also
		// overwrites RequestClient's static api key, context and signature provider, so the last
		// ApiClient built sets them for every client.
		client = new RequestClient(appKey, context, apiKey, signatureProvider);
	}

	/**
	 * 设置 deviceId
	 * 
	 * @param deviceId
	 *            设备 id
	 */
	public void setDeviceId(String deviceId) {
		client.setDeviceId(deviceId);
	}

	/**
	 * 设置 appVersion
	 * 
	 * @param appVersion
	 *            app 版本
	 */
	public void setAppVersion(int appVersion) {
		client.setAppVersion(appVersion);
	}

	/**
	 * 设置 appVersionName
	 * 
	 * @param appVersionName
	 *            app 版本名字
	 */
	public void setAppVersionName(String appVersionName) {
		client.setAppVersionName(appVersionName);
	}

	/**
	 * 请求输入流（没有对返回数据进行处理）
	 * 
	 * @param apiMethod
	 *            apimethod
	 * @param param
	 *            参数
	 * @return 输入流
	 * @throws AuthException
	 *             认证
	 * @throws IOException
	 */
	public InputStream getResponseWithInputStream(String apiMethod,
			Map<String, Object> param) throws AuthException, IOException {
		InputStream stream = null;
		try {
			// Returns the body without checking the status code; the three caught exceptions yield
			// null, while other IOExceptions and AuthException go to the caller.
			stream = client.request(apiMethod, param,
					"GET", null).getContent();
			return stream;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			Logger.w("SocketTimeoutException:" + apiMethod);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 请求输入流（没有对返回数据进行处理）
	 * 
	 * @param apiMethod
	 *            apimethod
	 * @param param
	 *            参数
	 * @return 输入流
	 * @throws AuthException
	 *             认证
	 * @throws IOException
	 */
	public InputStream postResponseWithStream(String apiMethod,
			Map<String, Object> param) throws AuthException, IOException {
		InputStream stream = null;
		boolean needClose = false;
		try {
			HttpResponse response = client.request(apiMethod, param,
					"POST", null);
			// Only a 200 body is handed back; any other status that reaches here returns null
			// without reading the body.
			if (response.getStatusCode() == 200) {
				stream = response.getContent();
			}
		} catch (NumberFormatException e) {
			needClose = true;
			e.printStackTrace();
		} catch (UnknownHostException e) {
			needClose = true;
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			needClose = true;
			Logger.w("SocketTimeoutException:" + apiMethod);
			e.printStackTrace();
		} catch (JsonParseException e) {
			needClose = true;
			e.printStackTrace();
		} catch (IOException e) {
			needClose = true;
			e.printStackTrace();
		} catch (NullPointerException e) {
			needClose = true;
			e.printStackTrace();
		}
		// 如果出现异常，要释放掉 资源。
		if (needClose && stream != null) {
			stream.close();
			stream = null;
		}
		return stream;
	}

	/**
	 * 获取Json Response
	 * 
	 * @param apiMethod
	 *            apimethod
	 * @param param
	 *            参数
	 * @return apiresponse
	 * @throws AuthException
	 *             认证
	 * @throws IOException
	 */
	public ApiResponse getResponse(String apiMethod, Map<String, Object> param)
			throws AuthException, IOException {
		InputStream stream = null;
		HttpResponse response = null;
		ApiResponse resp = null;
		try {
			response = client.request(apiMethod, param,
					"GET", null);
			// Any status other than 200 that reaches here skips parsing and leaves resp null, so
			// it ends as the NETWORK_ERROR_RESPONSE_EXCEPTION failure below.
			if (response.getStatusCode() == 200) {
				stream = response.getContent();
				if (stream != null) {
					resp = gson.fromJson(new InputStreamReader(stream),
							ApiResponse.class);
				}
			}
			if (resp == null) {
				return ApiResponse
						.getFailedResponse(NETWORK_ERROR_RESPONSE_EXCEPTION);
			}
			if (!resp.isSuccess()) {
				// invalid_grant means the token was rejected and is raised as AuthException rather
				// than returned; other err texts that StringUtils.isAllEnglish accepts are swapped
				// for the generic message, and all remaining err texts pass through unchanged.
				if (ERR_INVALID_GRANT.equals(resp.getErr())) {
					throw new AuthException();
				} else if (StringUtils.isAllEnglish(resp.getErr())) {
					return ApiResponse
							.getFailedResponse(NETWORK_ERROR_RESPONSE_EXCEPTION);
				}
			}
			return resp;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return ApiResponse
					.getFailedResponse(NETWORK_ERROR_RESPONSE_EXCEPTION);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return ApiResponse.getFailedResponse(NETWORK_ERROR_REQUEST_FAILED);
		} catch (SocketTimeoutException e) {
			Logger.w("SocketTimeoutException:" + apiMethod);
			e.printStackTrace();
			return ApiResponse.getFailedResponse(NETWORK_ERROR_REQUEST_TIMEOUT);
		} catch (JsonParseException e) {
			e.printStackTrace();
			return ApiResponse
					.getFailedResponse(NETWORK_ERROR_RESPONSE_EXCEPTION);
		} catch (IOException e) {
			// Reached only by IOExceptions other than UnknownHostException and
			// SocketTimeoutException; Java requires those subtypes to be caught above this broader
			// type.
			e.printStackTrace();
			return ApiResponse
					.getFailedResponse(NETWORK_ERROR_RESPONSE_EXCEPTION);
		} catch (NullPointerException e) {
			e.printStackTrace();
			// A NullPointerException anywhere in the call, including inside RequestClient, becomes
			// the default error message.
			return ApiResponse.getFailedResponse(NETWORK_ERROR_DEFAULT);
		} finally {
			// Runs after any return above, closing the body stream once Gson has read it; a
			// failure in close propagates as IOException.
			if (stream != null) {
				stream.close();
			}
		}

	}

	/**
	 * Post请求（可以跟数据）
	 * 
	 * @param apiMethod
	 *            apimethod
	 * @param param
	 *            参数
	 * @param data
	 *            post 数据
	 * @return apiResponse
	 * @throws AuthException
	 *             认证
	 * @throws IOException
	 */
	public ApiResponse postResponse(String apiMethod,
			Map<String, Object> param, HttpContent data)
			throws AuthException, IOException {
		InputStream stream = null;
		HttpResponse response = null;
		ApiResponse resp = null;
		try {
			response = client.request(apiMethod, param,
					"POST", data);
			if (response.getStatusCode() == 200) {
				stream = response.getContent();
				if (stream != null) {
					// Parsing is serialized on the instance's Gson here, unlike getResponse.
					synchronized (gson) {
						resp = gson.fromJson(new InputStreamReader(stream),
								ApiResponse.class);
					}
				}
			}
			if (resp == null) {
				return ApiResponse
						.getFailedResponse(NETWORK_ERROR_RESPONSE_EXCEPTION);
			}
			if (!resp.isSuccess()) {
				// Unlike getResponse, other err texts are returned exactly as the server sent
				// them.
				if (ERR_INVALID_GRANT.equals(resp.getErr())) {
					throw new AuthException();
				}
			}
			return resp;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return ApiResponse
					.getFailedResponse(NETWORK_ERROR_RESPONSE_EXCEPTION);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return ApiResponse.getFailedResponse(NETWORK_ERROR_REQUEST_FAILED);
		} catch (SocketTimeoutException e) {
			Logger.w("SocketTimeoutException:" + apiMethod);
			e.printStackTrace();
			return ApiResponse.getFailedResponse(NETWORK_ERROR_REQUEST_TIMEOUT);
		} catch (JsonParseException e) {
			e.printStackTrace();
			return ApiResponse
					.getFailedResponse(NETWORK_ERROR_RESPONSE_EXCEPTION);
		} catch (IOException e) {
			e.printStackTrace();
			return ApiResponse
					.getFailedResponse(NETWORK_ERROR_RESPONSE_EXCEPTION);
		} catch (NullPointerException e) {
			e.printStackTrace();
			return ApiResponse.getFailedResponse(NETWORK_ERROR_DEFAULT);
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
	}
}
