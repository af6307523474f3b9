/*
 * Draws a horizontal track with four evenly spaced ticks, a small and a large "A" at the ends, and
 * a round thumb. Dragging moves the thumb freely, and releasing snaps it to the nearest tick. The
 * starting tick is read from BMapApiApp's device settings at construction, and each snapped index
 * is stored in current and handed to the listener. thumbX is the only drag state: -1 means not
 * dragging, so onDraw places the thumb on the current tick.
 */
package app.raldelin.io.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.raldelin.io.map.BMapApiApp;

/**
 * 字体大小选择条: 横线上 4 个档位(0..3), 起始为当前保存的档位, 松手时选中最近的档位并回调
 */
public class SetTextSizeView extends View {
    private static final int POINTS = 4;

    public interface OnPointResultListener {
        void onPointResult(int position);
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int current;
    /**
     * Negative while idle; set on down and move, and reset to -1 on up and cancel.
     */
    private float thumbX = -1;
    private OnPointResultListener listener;

    public SetTextSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(density);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(2 * density, 0, density, Color.GRAY);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Keeps the thumb's setShadowLayer shadow visible, because hardware acceleration does not
        // draw shadows for shapes on every platform version.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Used directly as a tick index 0..3 in pointX.
        current = BMapApiApp.getInstance().getDeviceSpInfo().getFontSize();
    }

    public void setOnPointResultListener(OnPointResultListener listener) {
        this.listener = listener;
    }

    private float margin() {
        return 30 * density;
    }

    /**
     * Tick i lies at the margin plus i thirds of the usable width. For example, a width of 360px
     * at density 1 gives a margin of 30 and a span of 300, so the ticks are at 30, 130, 230 and
     * 330.
     */
    private float pointX(int i) {
        return margin() + (getWidth() - 2 * margin()) * i / (POINTS - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(pointX(0), y, pointX(POINTS - 1), y, linePaint);
        for (int i = 0; i < POINTS; i++) {
            float x = pointX(i);
            canvas.drawLine(x, y - 5 * density, x, y + 5 * density, linePaint);
        }
        // 两端的"A"表示小字和大字
        textPaint.setTextSize(14 * density);
        canvas.drawText("A", pointX(0), y - 14 * density, textPaint);
        textPaint.setTextSize(20 * density);
        canvas.drawText("A", pointX(POINTS - 1), y - 14 * density, textPaint);
        float x = thumbX >= 0 ? thumbX : pointX(current);
        canvas.drawCircle(x, y, 12 * density, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamp the touch to the track so the thumb never leaves it and the snapped index stays
        // within 0..3.
        float x = Math.max(pointX(0), Math.min(pointX(POINTS - 1), event.getX()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                thumbX = x;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snap to the nearest tick. With the ticks above, a release at x=190 gives
                // (190-30)/100 = 1.6, which rounds to tick 2.
                float step = (getWidth() - 2 * margin()) / (POINTS - 1);
                current = Math.round((x - margin()) / step);
                // Back to idle, so onDraw draws the thumb on the snapped tick.
                thumbX = -1;
                invalidate();
                if (listener != null) {
                    // Fires on every release, even when the tick did not change.
                    listener.onPointResult(current);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
