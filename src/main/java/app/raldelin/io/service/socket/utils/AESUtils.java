/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, carrying the ciphertext
 * as Base64 text. Each public method builds a fresh Cipher per call and gets its key from
 * getSecretKey, which accepts only a 32-byte key; any other length gives null, init then throws,
 * and the method falls back. The methods differ only in what they return on failure: encrypt
 * returns null, decrypt2 logs and returns null, and decrypt returns its input unchanged.
 */
package app.raldelin.io.service.socket.utils;

import android.util.Log;

import app.raldelin.io.global.Base64;

import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    private static final String KEY_ALGORITHM = "AES";
    private static final String DEFAULT_CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";// 默认的加密算法

    public static String encrypt(String sSrc, String sKey) throws InvalidKeyException {
        try {
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            // Plain text is encrypted as UTF-8 bytes, and decrypt decodes the result as UTF-8, so
            // the pair round-trips any string.
            byte a[] = sSrc.getBytes("utf-8");
            SecretKeySpec skeySpec = getSecretKey(sKey);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] encrypted = cipher.doFinal(a);
            char[] b = Base64.encode(encrypted);
            return new String(b);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] decrypt2(String encrypted, String sKey) {
        try {
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            SecretKeySpec skeySpec = getSecretKey(sKey);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            char a[] = encrypted.toCharArray();
            byte[] original = null;
            // Returns the raw plaintext bytes, leaving the character decoding to the caller.
            original = cipher.doFinal(Base64.decode(a));
            return original;
        } catch (Exception ex) {
            Log.e("939939", ex.getMessage());
            return null;
        }
    }

    public static String decrypt(String encrypted, String sKey){
        try {
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            SecretKeySpec skeySpec = getSecretKey(sKey);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            char a[] = encrypted.toCharArray();
            byte[] original = cipher.doFinal(Base64.decode(a));
            String originalString = new String(original,"utf-8");
            return originalString;
        } catch (Exception ex) {
            // On any failure, such as a wrong key or input that is not Base64 ciphertext, the
            // input itself comes back, so a caller cannot tell undecrypted text from decrypted
            // text by the result alone.
            return encrypted;
        }
    }

    private static SecretKeySpec getSecretKey(String secretKey) {
        // Uses the platform default charset; exactly 32 bytes makes an AES-256 key.
        byte[] keyBytes = secretKey.getBytes();
        if (keyBytes.length == 32) {
            return new SecretKeySpec(keyBytes, KEY_ALGORITHM);
        }
        return null;
    }
}
