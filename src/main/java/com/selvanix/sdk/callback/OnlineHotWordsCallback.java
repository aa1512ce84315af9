package com.selvanix.sdk.callback;

import com.selvanix.sdk.HotWord;

import java.util.List;

public interface OnlineHotWordsCallback {

    void onResponse(int code, List<HotWord> result);
}
