/*
 * AES helpers in ECB mode. createKey normalises any string to a 32-character key, and the byte[]
 * encrypt/decrypt pair runs the cipher with PKCS5 padding. The String pair wraps those calls with
 * UTF-8 and Base64 using NO_WRAP. encryptDev instead uses the key bytes as given and
 * Base64-encodes the ciphertext twice. The byte[] methods print failures and return null rather
 * than throwing.
 */
package com.app.base.utils.md5;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    private static final String SubStringExtra = "KEY_SUFFIX_PLACEHOLDER";
    private static final int DEFAULT_LENGTH = 32;
    private static final String CipherMode = "AES/ECB/PKCS5Padding";
    private final static String PKCS7 = "AES/ECB/PKCS7Padding";

    // 密钥补 "0" 或截断到 32 字节
    private static SecretKeySpec createKey(String commKey) {
        if (commKey == null) {
            commKey = "";
        }
        StringBuffer sb = new StringBuffer(DEFAULT_LENGTH);
        sb.append(commKey);
        // Example: key abc becomes abc followed by 29 '0' characters, and a 40-character key keeps
        // only its first 32 characters. For ASCII text this gives 32 bytes, an AES-256 key.
        while (sb.length() < DEFAULT_LENGTH) {
            sb.append("0");
        }

        if (sb.length() > DEFAULT_LENGTH) {
            sb.setLength(DEFAULT_LENGTH);
        }
        byte[] data = null;
        try {
            data = sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new SecretKeySpec(data, "AES");
    }

    /**
     * 加密
     */
    public static byte[] encrypt(byte[] data, String commKey) {
        try {
            SecretKeySpec skey = createKey(commKey);
            // A new Cipher is obtained on each call, so no cipher state is shared between calls or
            // threads.
            Cipher cipher = Cipher.getInstance(CipherMode);
            cipher.init(Cipher.ENCRYPT_MODE, skey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加密 返回String
     */
    public static String encrypt(String data, String commKey) {
        // Null input returns null before any encryption; the Base64 text below uses NO_WRAP, so it
        // contains no line breaks.
        if (data == null) {
            return null;
        }
        byte[] enData = null;
        try {
            enData = data.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 使用base64进行编码
        return Base64.encodeToString(encrypt(enData, commKey), Base64.NO_WRAP);
    }

    // 解密
    public static byte[] decrypt(byte[] data, String commKey) {
        try {
            SecretKeySpec skey = createKey(commKey);
            Cipher cipher = Cipher.getInstance(CipherMode);
            cipher.init(Cipher.DECRYPT_MODE, skey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 解密
    public static String decrypt(String data, String commKey) {
        // If the Base64 decode fails, null bytes go to decrypt(byte[]), whose doFinal then throws
        // inside its try, so this method returns null. A wrong key usually fails the padding check
        // and ends the same way.
        byte[] enData = null;
        try {
            enData = Base64.decode(data, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] de = decrypt(enData, commKey);
        if (de == null) {
            return null;
        }
        String str = null;
        try {
            str = new String(de, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    // 使用原始密钥加密，结果经过两次 Base64 编码
    public static String encryptDev(String input, String key) {
        if (input == null) {
            return null;
        }
        byte[] crypted = null;
        try {

            byte[] content = input.getBytes("UTF-8");

            // The key's UTF-8 bytes reach the cipher unchanged, so they must be 16, 24 or 32 bytes
            // long; other lengths fail in init and the exception is only printed.
            SecretKeySpec skey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance(PKCS7);

            cipher.init(Cipher.ENCRYPT_MODE, skey);

            crypted = cipher.doFinal(content);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The first encoding turns the ciphertext into text, and the second encodes that text's
        // UTF-8 bytes again, so a reader must Base64-decode twice before decrypting.
        String byeoced = Base64.encodeToString(crypted, Base64.NO_WRAP);
        try {
            return Base64.encodeToString(byeoced.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(byeoced.getBytes(), Base64.NO_WRAP);
    }
}
