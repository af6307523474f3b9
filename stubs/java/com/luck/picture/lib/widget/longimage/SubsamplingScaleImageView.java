// Stand-in for PictureSelector's long-image view (not served here): decodes the image once, subsampled to about
// the view's width, draws it at the minimum scale (1 = whole image inside, 2 = view filled, 3 = the state's scale),
// centred across and from the top down, and pans with a finger when pan is enabled. No zoom, no tiling.
package com.luck.picture.lib.widget.longimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;

public class SubsamplingScaleImageView extends View {

    private ImageSource source;
    private ImageViewState state;
    private Bitmap bitmap;
    private int sample = 1, imageWidth, imageHeight;
    private int minimumScaleType = 1;
    private boolean panEnabled = true;
    private float scale, transX, transY;
    private final GestureDetector gestures;

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (panEnabled) {
                    transX -= dx;
                    transY -= dy;
                    clamp();
                    invalidate();
                }
                return true;
            }
        });
    }

    public final void setImage(ImageSource imageSource, ImageViewState state) {
        recycle();
        this.source = imageSource;
        this.state = state;
        requestLayout();
        invalidate();
    }

    public final void setMinimumScaleType(int scaleType) {
        minimumScaleType = scaleType;
        invalidate();
    }

    public final void setPanEnabled(boolean panEnabled) {
        this.panEnabled = panEnabled;
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        source = null;
    }

    private void decode() {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            try (InputStream in = getContext().getContentResolver().openInputStream(source.uri)) {
                BitmapFactory.decodeStream(in, null, opts);
            }
            imageWidth = opts.outWidth;
            imageHeight = opts.outHeight;
            sample = 1;
            while (imageWidth / (sample * 2) >= getWidth() && imageWidth / (sample * 2) > 0) {
                sample *= 2;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            try (InputStream in = getContext().getContentResolver().openInputStream(source.uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, opts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null || imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        float sx = (float) getWidth() / imageWidth, sy = (float) getHeight() / imageHeight;
        // Type 3 takes its scale from the ImageViewState here. In the library, type 3 uses the
        // value given to setMinScale, and a saved state is restored under any scale type.
        scale = minimumScaleType == 3 && state != null && state.scale > 0 ? state.scale
                : minimumScaleType == 2 ? Math.max(sx, sy) : Math.min(sx, sy);
        transX = (getWidth() - imageWidth * scale) / 2;
        transY = imageHeight * scale < getHeight() ? (getHeight() - imageHeight * scale) / 2 : 0;
        clamp();
    }

    private void clamp() {
        float w = imageWidth * scale, h = imageHeight * scale;
        transX = w <= getWidth() ? (getWidth() - w) / 2 : Math.max(getWidth() - w, Math.min(0, transX));
        transY = h <= getHeight() ? (getHeight() - h) / 2 : Math.max(getHeight() - h, Math.min(0, transY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (source == null || getWidth() == 0) {
            return;
        }
        if (bitmap == null) {
            decode();
            if (bitmap == null) {
                return;
            }
        }
        Matrix m = new Matrix();
        m.setScale(scale * sample, scale * sample);
        m.postTranslate(transX, transY);
        canvas.drawBitmap(bitmap, m, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }
}
