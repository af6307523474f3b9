/*
 * Custom view that draws a faint full ring, a white arc that starts at 12 o'clock and sweeps the
 * given angle clockwise, and optional text centered inside. update stores clamped values in
 * volatile fields and posts a redraw, which is why it can be called off the UI thread. onDraw
 * reads those values on the next frame.
 */
package app.raldelin.io.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形下载进度: update(角度 0..360, 文字), 可在任意线程调用
 */
public class CircleProgressBar extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * The sweep in degrees, kept within 0..360 by update.
     */
    private volatile int angle;
    private volatile String text = "";

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        ringPaint.setColor(0x66FFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3 * density);
        arcPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
    }

    public void update(int angle, String text) {
        // Example: 400 becomes 360 and -5 becomes 0. A null text is stored as "", so onDraw can
        // call isEmpty.
        this.angle = Math.max(0, Math.min(360, angle));
        this.text = text == null ? "" : text;
        // postInvalidate queues the redraw on the UI thread, unlike invalidate.
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Defaults to a 48 dp square. resolveSize honours EXACTLY specs and caps the size at
        // AT_MOST limits.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = ringPaint.getStrokeWidth();
        // Subtracting the stroke keeps the outer half of the stroke inside the view: a 144 px
        // square with a 9 px stroke gives a 135 px oval starting at 4.5 px.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        oval.set(left, top, left + size, top + size);
        canvas.drawOval(oval, ringPaint);
        // An angle of -90 is 12 o'clock, and positive sweeps go clockwise.
        canvas.drawArc(oval, -90, angle, false, arcPaint);
        if (!text.isEmpty()) {
            // Moving the baseline by half of (ascent + descent) puts the middle of the glyphs on
            // the view's center.
            canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }
}
