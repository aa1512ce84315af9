package com.selvanix.music.api.listener;

import com.selvanix.core.api.ApiResponse;

public interface ResponseListener {

	void onResponse(int code, ApiResponse response);
}
