package com.selvanix.sdk.callback;

import com.selvanix.music.model.RadioCategory;

import java.util.List;

public interface RadioCategoriesCallback {

    void onResponse(int code, List<RadioCategory> result);
}
