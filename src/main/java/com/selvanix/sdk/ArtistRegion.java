package com.selvanix.sdk;

/**
 * 歌手地区，name() 作为 Artists.wordbook 的 type 发送
 */
public enum ArtistRegion {
    CHINESE, WESTERN, JAPANESE, KOREAN
}
