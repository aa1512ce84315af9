package com.selvanix.sdk;

/**
 * 热门搜索词
 */
public class HotWord {

    private String word;

    public String getWord() {
        return word;
    }
}
