/*
 * Image view that shows a drawable centered and fitted, then lets the user zoom between 1x and 4x
 * by pinch or double tap, and drag the image while zoomed. Three matrices combine: baseMatrix fits
 * the drawable into the view, suppMatrix holds the user's zoom and pan, and drawMatrix is their
 * product, handed to the view. Every gesture edits suppMatrix and then calls applyMatrix, which
 * shifts it so the image ends up centered or edge-aligned.
 */
package app.raldelin.io.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 可缩放的图片: 双指缩放、双击放大/还原、放大后拖动, 单击点在图片上时回调 OnPhotoTapListener
 */
public class PhotoView extends AppCompatImageView {
    /**
     * The largest zoom, relative to the fitted size; 1x is the floor.
     */
    private static final float MAX_SCALE = 4f;
    /**
     * The zoom that a double tap applies to an unzoomed image.
     */
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private PhotoViewAttacher.OnPhotoTapListener photoTapListener;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                // Clamps the step so that the result lands exactly on a bound: at scale 3, a
                // factor of 1.5 would give 4.5, so it becomes 4/3, which reaches 4.
                if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                } else if (scale * factor < 1f) {
                    factor = 1f / scale;
                }
                // Scaling about the focus point of the fingers keeps the point under them fixed.
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Taps are reported as fractions of the displayed image, 0..1 on each axis. Taps
                // outside the image, or with no listener set, fall back to the normal click.
                if (photoTapListener != null && getDrawable() != null) {
                    RectF bounds = getDisplayRect();
                    if (bounds.contains(e.getX(), e.getY())) {
                        photoTapListener.onPhotoTap(PhotoView.this, (e.getX() - bounds.left) / bounds.width(),
                                (e.getY() - bounds.top) / bounds.height());
                        return true;
                    }
                }
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Anything up to 1.01 counts as unzoomed, so float error around 1 left by the
                // clamped pinch steps is not treated as zoomed.
                if (getScale() > 1.01f) {
                    suppMatrix.reset();
                } else {
                    // setScale replaces any existing pan and zooms 2.5x around the tapped point.
                    suppMatrix.setScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags on an unzoomed image return false, so the gesture stays with the parent.
                if (getScale() <= 1.01f) {
                    return false;
                }
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                // Once panning starts, the parent is asked not to intercept the rest of this
                // gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always consuming the event keeps the whole gesture coming to this view, even events that
        // neither detector handles.
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // 父类构造时就可能设置图片, 那时矩阵还没有建立
        if (suppMatrix != null) {
            suppMatrix.reset();
            updateBaseMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so it is recomputed on every size change; suppMatrix
        // is kept.
        updateBaseMatrix();
    }

    private float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        // Reads only the X scale, which is enough because suppMatrix only ever gets uniform scales
        // and translations.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Needs a non-null drawable. Returns the shared rect field, so the next call overwrites the
     * result.
     */
    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    /**
     * 图片居中完整显示
     */
    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        // Before layout, or for a drawable with no intrinsic size, there is nothing to fit, so the
        // previous base is kept; onSizeChanged retries once the view has a size.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        applyMatrix();
    }

    /**
     * 放大后不让图片边缘离开控件边缘
     */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        if (getDrawable() != null) {
            RectF r = getDisplayRect();
            float dx = 0;
            float dy = 0;
            // Per axis, an image that fits is centered, and otherwise a gap at one edge is closed.
            // Example: in a view 1000 wide, an image 800 wide at left 50 gives dx = 100 - 50 = 50,
            // which centers it.
            if (r.width() <= getWidth()) {
                dx = (getWidth() - r.width()) / 2 - r.left;
            } else if (r.left > 0) {
                dx = -r.left;
            } else if (r.right < getWidth()) {
                dx = getWidth() - r.right;
            }
            if (r.height() <= getHeight()) {
                dy = (getHeight() - r.height()) / 2 - r.top;
            } else if (r.top > 0) {
                dy = -r.top;
            } else if (r.bottom < getHeight()) {
                dy = getHeight() - r.bottom;
            }
            // The correction is folded into suppMatrix, so later gestures start from the clamped
            // position; drawMatrix is then rebuilt from it.
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
        }
        setImageMatrix(drawMatrix);
    }
}
