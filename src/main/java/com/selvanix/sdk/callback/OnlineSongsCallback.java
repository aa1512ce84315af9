package com.selvanix.sdk.callback;

import com.selvanix.sdk.OnlineSong;

import java.util.List;

public interface OnlineSongsCallback {

    void onResponse(int code, List<OnlineSong> result);
}
