/*
 * Turns an encoded address back into a plain one in three steps: a Base64 decode, then the native
 * decryption routine, then a second Base64 decode.
 */
package com.selvanix.sdk;

import android.util.Base64;

import com.selvanix.core.util.Logger;

public class Encryptor {
	
	private static final String TAG = "Encryptor";
	
	static {
		System.loadLibrary("encryptor");
	}
	
	protected static String decryptUrl(String url) {
		try {
			byte[] encryptedUrl = Base64.decode(url.getBytes(), Base64.DEFAULT);
			byte[] realUrl = decryption(encryptedUrl);
			return new String(Base64.decode(realUrl, Base64.DEFAULT));
		} catch (IllegalArgumentException e) {
			// An IllegalArgumentException, such as one from malformed Base64, makes the input come
			// back unchanged.
			Logger.w(TAG, "decrypt illegal argument!");
			return url;
		}
	}
	
	private static native byte[] decryption(byte[] bytesArray);
}
