/*
 * Glide transformation that crops the image to a circle and draws a ring on top of it. The ring
 * width is given in dp and converted with the context's density. equals, hashCode and
 * updateDiskCacheKey all use the pixel width and the color, so Glide's caches keep different
 * border settings apart.
 */
package com.app.base.image.glidetrans;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 圆形头像加描边, 描边宽度单位 dp
 */
public class GlideCircleWithBorder extends BitmapTransformation {
	private static final String ID = "com.app.base.image.glidetrans.GlideCircleWithBorder";
	private final float borderWidth;
	private final int borderColor;
	private final Paint borderPaint;

	public GlideCircleWithBorder(Context context, int borderWidth, int borderColor) {
		this.borderWidth = context.getResources().getDisplayMetrics().density * borderWidth;
		this.borderColor = borderColor;
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(this.borderWidth);
		borderPaint.setColor(borderColor);
	}

	@Override
	protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
		Bitmap circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
		Canvas canvas = new Canvas(circle);
		float radius = Math.min(circle.getWidth(), circle.getHeight()) / 2f;
		// The stroke is centered on the circle, so the radius is cut by half the width to keep the
		// ring inside the bitmap; a 6 px border with radius 50 covers 44 to 50.
		canvas.drawCircle(circle.getWidth() / 2f, circle.getHeight() / 2f, radius - borderWidth / 2f, borderPaint);
		// Detaches the canvas from the bitmap before Glide gets it back.
		canvas.setBitmap(null);
		return circle;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GlideCircleWithBorder && ((GlideCircleWithBorder) o).borderWidth == borderWidth
				&& ((GlideCircleWithBorder) o).borderColor == borderColor;
	}

	@Override
	public int hashCode() {
		return ID.hashCode() + (int) (borderWidth * 100) * 31 + borderColor;
	}

	@Override
	public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
		messageDigest.update((ID + borderWidth + borderColor).getBytes(Charset.forName("UTF-8")));
	}
}
