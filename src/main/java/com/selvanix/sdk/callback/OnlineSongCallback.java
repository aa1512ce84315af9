package com.selvanix.sdk.callback;

import com.selvanix.sdk.OnlineSong;

public interface OnlineSongCallback {

    void onResponse(int code, OnlineSong result);
}
