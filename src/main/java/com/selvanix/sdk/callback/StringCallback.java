package com.selvanix.sdk.callback;

public interface StringCallback {

    void onResponse(int code, String result);
}
