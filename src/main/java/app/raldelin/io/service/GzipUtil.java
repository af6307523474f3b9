/*
 * Inflates zlib-format deflate data, as the default Inflater constructor expects, into a String in
 * a caller-chosen charset or into raw bytes. Both methods run the same loop: a new Inflater gets
 * the whole input, inflates it into a 1 KB buffer until the stream ends or stalls, and gathers the
 * output in a growable stream.
 */
package app.raldelin.io.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.Inflater;

public class GzipUtil {
	
	public static final String GZIP_ENCODE_GBK = "GBK";
	public static final String GZIP_ENCODE_ISO_8859_1 = "ISO-8859-1";
	public static final String GZIP_ENCODE_UTF_8 = "UTF-8";
	
	/**
	 * 解压缩
	 * @param btByte
	 * @param encodeType
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	public static String decompress(byte[] btByte,String encodeType) throws UnsupportedEncodingException {

		String uncompressed = null;

		// Stays empty if inflation throws, so a failure gives an empty string rather than null.
		byte[] result = new byte[0];
		Inflater decompressor = new Inflater();
		decompressor.reset();
		decompressor.setInput(btByte);

		// The input length is only the starting capacity; the stream grows as output arrives.
		ByteArrayOutputStream o = new ByteArrayOutputStream(btByte.length);
		
		try {
			byte[] buf = new byte[1024];
			while (!decompressor.finished()) {
				int i = decompressor.inflate(buf);
				// 数据不完整时停止，避免死循环
				if (i == 0 && (decompressor.needsInput() || decompressor.needsDictionary())) {
					break;
				}
				o.write(buf, 0, i);
			}
			result = o.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				o.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Frees the Inflater's native resources; this also runs after a caught exception.
		decompressor.end();

		// An unknown encodeType throws UnsupportedEncodingException here, after the Inflater has
		// been released.
		uncompressed = new String(result,encodeType);

		return uncompressed;
	}
	/**
	 * 解压缩
	 * @param btByte
	 * @param encodeType
	 * @return
	 */
	public static byte[] decompressTobyteArr(byte[] btByte,String encodeType) {
		
		byte[] result = new byte[0];
		Inflater decompressor = new Inflater();
		decompressor.reset();
		decompressor.setInput(btByte);
		
		ByteArrayOutputStream o = new ByteArrayOutputStream(btByte.length);
		
		try {
			byte[] buf = new byte[1024];
			while (!decompressor.finished()) {
				int i = decompressor.inflate(buf);
				// 数据不完整时停止，避免死循环
				if (i == 0 && (decompressor.needsInput() || decompressor.needsDictionary())) {
					break;
				}
				o.write(buf, 0, i);
			}
			result = o.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				o.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		decompressor.end();
		
		// An empty array if inflation threw, or the output produced so far if the stream stalled
		// for lack of input or a dictionary.
		return result;
	}
}
