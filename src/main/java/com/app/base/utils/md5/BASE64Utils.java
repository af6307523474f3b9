/*
 * Thin wrappers over android.util.Base64 with the DEFAULT flag, whose encoded output contains line
 * breaks, unlike the NO_WRAP text from AESUtils.
 */
package com.app.base.utils.md5;

import android.util.Base64;

/**
 * 不同于AESUtils的Base64
 * #encodeBase64(byte[] input) 编码返回byte[]
 * #decodeBase64(byte[] input) 解码返回byte[]
 * #encodeBase64(String str) 编码返回String
 * #decodeBase64(String str) 解码返回String
 */

public class BASE64Utils {

	public static byte[] encodeBase64(byte[] input) {
		return Base64.encode(input, Base64.DEFAULT);
	}

	public static String encodeBase64(String str) {
		// The String forms use the platform default charset for both getBytes and new String, so a
		// round trip matches only when both sides share that charset.
		return Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
	}

	public static byte[] decodeBase64(byte[] data) {
		return Base64.decode(data, Base64.DEFAULT);
	}

	public static String decodeBase64(String str) {
		return new String(Base64.decode(str, Base64.DEFAULT));
	}

}
