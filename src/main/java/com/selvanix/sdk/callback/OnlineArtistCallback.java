package com.selvanix.sdk.callback;

import com.selvanix.sdk.OnlineArtist;

public interface OnlineArtistCallback {

    void onResponse(int code, OnlineArtist result);
}
