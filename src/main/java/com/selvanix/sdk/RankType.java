package com.selvanix.sdk;

/**
 * 排行榜分类，name() 作为 Rank.Song 的 type 发送
 */
public enum RankType {
    MUSIC_ALL, MUSIC_NEW, MUSIC_ORIGINAL
}
