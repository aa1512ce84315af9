package com.selvanix.music.model;

public interface Image {
	
	/**
	 * Album  图片key前缀
	 */
	String ALBUM_COVER_PREFIX = "Album_";

	/**
	 * Artist 图片key前缀
	 */
	String ARTIST_COVER_PREFIX = "Artist_";

	/**
	 * Collect 图片key前缀
	 */
	String COLLECT_COVER_PREFIX = "Collect_";
	
	/**
	 * 返回图片MODEL的LOGO地址
	 */
	String getImageUrl();
	
	/**
	 * 返回图片 Model 的唯一key（前缀加上ID）
	 */
	String getImageName();
}
