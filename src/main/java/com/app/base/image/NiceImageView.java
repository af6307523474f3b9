/*
 * ImageView that clips its normal drawing to a rounded rectangle covering the whole view.
 * setCornerRadius converts dp to pixels with the screen density, so 8 dp at density 3 gives 24 px.
 * onDraw rebuilds the path on every draw, so size changes are followed.
 */
package com.app.base.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆角 ImageView, 圆角半径单位 dp
 */
public class NiceImageView extends AppCompatImageView {
    private float cornerRadius;
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public NiceImageView(Context context) {
        super(context);
    }

    public NiceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadius(int cornerRadiusDp) {
        cornerRadius = cornerRadiusDp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero or negative radius skips the clip and draws normally.
        if (cornerRadius <= 0) {
            super.onDraw(canvas);
            return;
        }
        path.reset();
        rect.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        // save and restore keep the clip limited to this view's own drawing.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
