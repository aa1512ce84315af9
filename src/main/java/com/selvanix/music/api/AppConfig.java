/*
 * Static app key, secret and client prefix read by the music API client.
 */
package com.selvanix.music.api;

public class AppConfig {

	public static String APP_KEY;
	public static String APP_SECRET;

	public static String APP_PREFIX = "BMAMBA";
}
