/*
 * Builds query strings and entity page URLs, and pulls numeric ids back out of such URLs.
 * addQueryParams hands each value to appendQueryParam and threads a first flag through, so only
 * the first emitted pair gets '?'. Each URL builder pairs with a test method: song(42) yields a
 * URL from which testSong returns 42.
 */
package com.selvanix.core.util;

import com.google.api.client.util.escape.CharEscapers;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {

	public static String API_HOST = "api.musicservice.example";
	public static String HAVANA_HOST = "https://passport.alipay.com";
	public static final String WEB_HOST = "www.musicservice.example";
	public static final String COUNT_HOST = "count.musicservice.example";

	/**
	 * A null value drops its key entirely, and a collection repeats the key for each element, so
	 * {a=1, b=[x, y], c=null} appends "?a=1&b=x&b=y". An empty set appends nothing.
	 */
	public static void addQueryParams(Set<Map.Entry<String, Object>> params, StringBuilder builder) {
		String name;
		boolean first = true;
		for (Map.Entry<String, Object> param : params) {
			Object object = param.getValue();
			if (object == null) {
				continue;
			}

			// Query string encode both parts of the key pair
			name = CharEscapers.escapeUriQuery(param.getKey());
			if (object instanceof Collection) {
				for (Object v : (Collection) object) {
					first = appendQueryParam(first, builder, name, v);
				}
			} else {
				first = appendQueryParam(first, builder, name, object);
			}
		}
	}

	/**
	 * Returns the updated flag because the boolean argument is only a copy. An empty escaped value
	 * leaves the bare name with no '='.
	 */
	private static boolean appendQueryParam(boolean first, StringBuilder builder, String name, Object value) {
		if (first) {
			first = false;
			builder.append('?');
		} else {
			builder.append('&');
		}
		builder.append(name);
		// A null collection element throws here; the exception is printed and the name stays in
		// the builder without a value.
		try {
			String inputString = value.toString();
			String queryEscapedString = CharEscapers.escapeUriQuery(inputString);
			if (queryEscapedString.length() != 0) {
				builder.append('=').append(queryEscapedString);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return first;
	}

	public static String song(long songId) {
		return "http://www.musicservice.example/song/" + songId;
	}

	public static String album(long albumId) {
		return "http://www.musicservice.example/album/" + albumId;
	}

	public static String artist(long artistId) {
		return "http://www.musicservice.example/artist/" + artistId;
	}

	public static String collect(long collectId) {
		return "http://www.musicservice.example/song/showcollect/id/" + collectId;
	}

	/**
	 * 歌手 单曲 专辑 精选集
	 **/
	static final Pattern songPattern = Pattern.compile("/song/(\\d+)");
	static final Pattern albumPattern = Pattern.compile("/album/(\\d+)");
	static final Pattern artistPattern = Pattern.compile("/artist/(\\d+)");
	static final Pattern collectPattern = Pattern.compile("/song/showcollect/id/(\\d+)");

	public static long testArtist(String url) {
		return extractId(url, artistPattern);
	}

	public static long testAlbum(String url) {
		return extractId(url, albumPattern);
	}

	public static long testCollect(String url) {
		return extractId(url, collectPattern);
	}

	public static long testSong(String url) {
		return extractId(url, songPattern);
	}

	/**
	 * find matches anywhere in the string and takes the first hit. No match gives -1, and a digit
	 * run too long for a long throws NumberFormatException.
	 */
	static long extractId(String string, Pattern pattern) {
		Matcher m = pattern.matcher(string);
		if (m.find()) {
			return Long.parseLong(m.group(1));
		}
		return -1;
	}
}
