/*
 * Glide transformation that center-crops to the target size and then rounds the corners, so the
 * radius applies to the final output. The dp radius is converted with the system density and
 * truncated; for example, 5 dp at density 2.75 gives 13 px. That pixel value alone identifies the
 * transformation in equals, hashCode and the disk cache key.
 */
package com.app.base.image.glidetrans;

import android.content.res.Resources;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 居中裁剪后加圆角, 半径单位 dp
 */
public class GlideRoundTransform extends BitmapTransformation {
	private static final String ID = "com.app.base.image.glidetrans.GlideRoundTransform";
	private final int radius;

	public GlideRoundTransform(int dp) {
		radius = (int) (Resources.getSystem().getDisplayMetrics().density * dp);
	}

	@Override
	protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
		Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
		return TransformationUtils.roundedCorners(pool, cropped, radius);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
	}

	@Override
	public int hashCode() {
		return ID.hashCode() + radius;
	}

	@Override
	public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
		messageDigest.update((ID + radius).getBytes(Charset.forName("UTF-8")));
	}
}
