/*
 * Wraps android.util.Base64 behind char-array signatures: encode emits one unbroken line
 * (NO_WRAP), and decode reads with DEFAULT flags and throws IllegalArgumentException on malformed
 * input.
 */
package app.raldelin.io.global;

/**
 * 标准 Base64 编码(加密数据与消息用)
 */
public class Base64 {

	public static char[] encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP).toCharArray();
	}

	public static byte[] decode(char[] data) {
		return android.util.Base64.decode(new String(data), android.util.Base64.DEFAULT);
	}
}
