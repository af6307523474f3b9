/*
 * Loads an image file as a Bitmap in two passes, reading only its bounds first to choose a
 * power-of-two sample size.
 */
package app.raldelin.io.global;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片解码
 */
public class BitmapCommonUtils {
	private static final int MAX_SIDE = 1280;

	/**
	 * 按路径解码图片, 长边超过 1280 时按 2 的倍数缩小; 解码失败时为 null
	 */
	public static Bitmap decodeUri(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Integer division is used, so 4000x3000 gives 4000, then 2000, then 1000, and sample ends
		// at 4. A 2560-wide image stops at 2, since 1280 is not greater than MAX_SIDE.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
