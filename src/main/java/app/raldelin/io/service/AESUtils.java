/*
 * Encrypts and decrypts text with AES in ECB mode with PKCS5 padding. The raw bytes of a password
 * string are the key, and the ciphertext travels as Base64 text. encrypt turns UTF-8 text into
 * Base64 ciphertext, decrypt reverses it to a String, and decrypt2 returns the plaintext bytes
 * unchanged. Every call builds a new Cipher and gets its key from getSecretKey, which accepts only
 * a 32-byte password. Any failure makes the public methods return null.
 */
package app.raldelin.io.service;

import android.util.Log;

import app.raldelin.io.global.Base64;

import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
	private static final String KEY_ALGORITHM = "AES";  
	private static final String DEFAULT_CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";//默认的加密算法 
	/** 
     * AES 加密操作 
     *  
     * @param content 待加密内容 
     * @param password 加密密码 
     * @return 返回Base64转码后的加密数据 
     * @throws InvalidKeyException 
     */  
    public static String encrypt(String content, String password) throws InvalidKeyException {  
        try {              
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);// 创建密码器  
              
            // Content is encoded as UTF-8 to match the UTF-8 decoding in decrypt, so text
            // round-trips between the two.
            byte[] byteContent = content.getBytes("utf-8");  
              
            cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(password));// 初始化为加密模式的密码器  
              
            byte[] result = cipher.doFinal(byteContent);// 加密  
              
            // The cipher bytes become Base64 characters so the result can be carried as a String,
            // which is the form decrypt and decrypt2 expect.
            char[] xx = Base64.encode(result);
            String cc = new String(xx);
            return cc;
       } catch (Exception e) {  
    	   
       }  
        // Reached only after an exception was caught, for example a password that is not 32 bytes,
        // so callers get null instead of the declared exception.
        return null;
    }  
    /**
     * 解密byte
     * @param content
     * @param password
     * @return
     */
    public static byte[] decrypt2(String content, String password){
    	try {  
            //实例化  
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);  
            //使用密钥初始化，设置为解密模式  
            cipher.init(Cipher.DECRYPT_MODE, getSecretKey(password));  
            //执行操作  
            return  cipher.doFinal(Base64.decode(content.toCharArray()));  
      
        } catch (Exception e) {  
        	// Unlike decrypt, this method logs the failure before returning null.
        	Log.e("939939", e.getMessage());
            
        }  
		return null;  
    }
    
    /**
     * AES 解密操作 
     *  
     * @param content 
     * @param password 
     * @return 
     */  
    public static String decrypt(String content, String password) {  
        try {    
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);// 创建密码器  
              
            cipher.init(Cipher.DECRYPT_MODE, getSecretKey(password));// 初始化为解密模式的密码器  
              
            // A wrong key or damaged input makes doFinal throw, which leads to the null return
            // below.
            byte[] result = cipher.doFinal(Base64.decode(content.toCharArray()));
              
            return new String(result,"utf-8"); // 明文  
             
        } catch (Exception e) {  
        }  
		return null;  
    }  
    /** 
     * 生成加密秘钥，密码须为32字节，否则返回null
     *  
     * @return 
     */  
    private static SecretKeySpec getSecretKey(final String password) {  
    	byte[] b = null;
    	// getBytes() uses the platform charset, so the check counts encoded bytes, not characters:
    	// 32 ASCII characters give 32 bytes and an AES-256 key.
    	b = password.getBytes();
    	if(b.length==32){
    		SecretKeySpec key = new SecretKeySpec(b, KEY_ALGORITHM);
    		return key;
    	}else{
    		// A null key makes cipher.init throw, so every caller ends up returning null.
    		return null;
    	}
    }  
}
