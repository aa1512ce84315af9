package com.selvanix.sdk.callback;

import com.selvanix.sdk.OnlineArtist;

import java.util.List;

public interface OnlineArtistsCallback {

    void onResponse(int code, List<OnlineArtist> result);
}
