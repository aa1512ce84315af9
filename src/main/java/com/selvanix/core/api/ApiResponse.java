/*
 * Holds one decoded API reply: a status string, a JSON data payload and an error text, filled by
 * Gson in ApiClient or by the failure factories. Success means status equals "ok"; both factories
 * and failIfNull mark failure with "failed".
 */
package com.selvanix.core.api;

import com.google.gson.JsonElement;

import java.io.Serializable;

public class ApiResponse implements Serializable {
	private static final long serialVersionUID = 7244092548780513597L;
	private String status;
	private JsonElement data;
	private String err;
	
	/**
	 * 以异常信息获取一个失败响应
	 */
	public static ApiResponse getFailedResponse(Exception e) {
		ApiResponse response = new ApiResponse();
		response.status = "failed";
		// The message may be null, giving a failed response with no err.
		response.err = e.getMessage();
		return response;
	}
	
	/**
	 * 获取一个自定错误的失败响应
	 */
	public static ApiResponse getFailedResponse(String msg) {
		ApiResponse response = new ApiResponse();
		response.status = "failed";
		response.err = msg ;
		return response;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public void setData(JsonElement data) {
		this.data = data;
	}
	
	public void setErr(String err) {
		this.err = err;
	}
	
	public String getStatus() {
		return status;
	}
	
	public JsonElement getData() {
		return data;
	}
	
	public String getErr() {
		return err;
	}
	
	public boolean isSuccess() {
		return "ok".equals(status);
	}
	
	/**
	 * 如果 data = null 则标记为失败，并附加失败原因。
	 */
	public void failIfNull() {
		// Both a missing data field and an explicit JSON null count as empty.
		if(data == null || data.isJsonNull()) {
			status = "failed";
			err = "response is null";
		}
	}
	
}
