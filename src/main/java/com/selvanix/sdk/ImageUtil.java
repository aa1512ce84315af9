/*
 * Makes sized image addresses: the requested size snaps up to a fixed list and becomes a postfix
 * on the address.
 */
package com.selvanix.sdk;

import android.text.TextUtils;

public class ImageUtil {
	private static final int ORIGIN_SIZE = Integer.MAX_VALUE;
	private static final int[] IMAGE_SIZES = new int[] { 80, 120, 220, 330, 400,
		640, 720 };

	private static final String POSTFIX_TEMP = "@!c-S-S";

	protected static String transferImgUrl(String logo,
			int targetSize) {
		if (TextUtils.isEmpty(logo)) {
			return null;
		}

		int size = ORIGIN_SIZE;

		// A size of -1, or any size above 720, keeps ORIGIN_SIZE and so gets no postfix; for
		// example, 200 picks 220 and yields the postfix @!c-220-220.
		if (targetSize != -1) {
			for (int i = 0; i < IMAGE_SIZES.length; i++) {
				if (targetSize <= IMAGE_SIZES[i]) {
					size = IMAGE_SIZES[i];
					break;
				}
			}
		}

		return transferImgUrl(logo, genPostfix(size));
	}

	private static String genPostfix(int size) {
		if (size == ORIGIN_SIZE)
			return "";
		else
			return POSTFIX_TEMP.replace("S", String.valueOf(size));
	}

	private static String transferImgUrl(String url, String postfix) {
		// Drops an _1, _2 or _3 just before a dot, so a_2.jpg becomes a.jpg, and swaps one fixed
		// host name for another.
		String modifyUrl = url.replaceAll("_[123]\\.", ".")
				.replace("img.xiami.net", "pic.xiami.net");
		return modifyUrl + postfix;
	}
}
