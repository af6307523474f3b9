/*
 * Delegates string encryption and decryption to AESUtils and builds a key string around a session
 * id.
 */
package com.app.base.utils.md5;

public class ChatSecure {

	public static String encrypt(String data, String secretKey) {
		// Exceptions that escape AESUtils are printed and turned into null here.
		try {
			return AESUtils.encrypt(data, secretKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String decrypt(String data, String secretKey) {
		try {
			return AESUtils.decrypt(data, secretKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getDecryptPassword(String sessionId) {
		String tmp = "PASSWORD_PREFIX";
		// A null sessionId is concatenated as the text null.
		tmp = tmp + sessionId;
		tmp = tmp + "PASSWORD_SUFFIX";
		return tmp;
	}
}
