package com.selvanix.sdk.callback;

import com.selvanix.sdk.OnlineAlbum;

import java.util.List;

public interface OnlineAlbumsCallback {

    void onResponse(int code, List<OnlineAlbum> result);
}
