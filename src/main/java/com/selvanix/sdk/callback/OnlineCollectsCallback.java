package com.selvanix.sdk.callback;

import com.selvanix.sdk.OnlineCollect;

import java.util.List;

public interface OnlineCollectsCallback {

    void onResponse(int code, List<OnlineCollect> result);
}
