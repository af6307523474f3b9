/*
 * Paints a translucent mask around the framing rectangle supplied by CameraManager, blue corner
 * brackets on that rectangle, and a scan line that moves down 2dp per frame. Each onDraw schedules
 * another redraw of the frame area after 20ms, so the line keeps animating for as long as the view
 * is drawn. drawViewfinder only forces an immediate redraw. Nothing is drawn while
 * CameraManager.get() returns null.
 */
package app.raldelin.io.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.raldelin.io.camera.CameraManager;

/**
 * 扫码框: 框外半透明遮罩, 框的四角和一条上下移动的扫描线
 */
public final class ViewfinderView extends View {
    private static final long ANIMATION_DELAY = 20L;
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xFF21B2F0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * Top of the scan line in view pixels, kept between frames.
     */
    private int scanLineTop;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (CameraManager.get() == null) {
            return;
        }
        Rect frame = CameraManager.get().getFramingRect();
        int width = getWidth();
        int height = getHeight();
        paint.setColor(MASK_COLOR);
        // Four rectangles cover the strip above, the left and right sides, and the strip below,
        // leaving the frame itself clear.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(FRAME_COLOR);
        // Each corner is made of two bars, len long and thick wide, meeting at the frame corner.
        int len = (int) (16 * density);
        int thick = (int) (4 * density);
        canvas.drawRect(frame.left, frame.top, frame.left + len, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + len, paint);
        canvas.drawRect(frame.right - len, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + len, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + len, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - len, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - len, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - len, frame.right, frame.bottom, paint);

        // Restart at the top when the line is above the frame (as on the first draw, when it is 0)
        // or has reached the bottom brackets. For example, a frame spanning 100..400 at density 2
        // resets once the line reaches 392, then continues from 104.
        if (scanLineTop < frame.top || scanLineTop >= frame.bottom - thick) {
            scanLineTop = frame.top;
        }
        scanLineTop += (int) (2 * density);
        canvas.drawRect(frame.left + thick, scanLineTop, frame.right - thick, scanLineTop + density * 2, paint);
        // Requests a redraw of just the frame rectangle after ANIMATION_DELAY ms, which keeps the
        // animation loop running.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    /**
     * 开始新一轮扫描时重画
     */
    public void drawViewfinder() {
        invalidate();
    }
}
