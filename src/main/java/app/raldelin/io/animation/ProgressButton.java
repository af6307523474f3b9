/*
 * A text button that paints a green bar behind its text, widening with progress from 0 to 100.
 * setProgress reports onFinish exactly once when it reaches 100. toggle flips between paused and
 * running and reports onStop or onContinue. After finishing, toggle does nothing until initState
 * resets the button.
 */
package app.raldelin.io.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 下载按钮: 按进度(0..100)从左向右填充; toggle 在暂停与继续之间切换, 进度到 100 时完成
 */
public class ProgressButton extends AppCompatTextView {

    public interface OnStateListener {
        void onFinish();

        void onStop();

        void onContinue();
    }

    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private boolean finish;
    /**
     * Starts paused, so the first toggle reports onContinue.
     */
    private boolean stop = true;
    private OnStateListener onStateListener;

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPaint.setColor(0xFF4CAF50);
        setGravity(Gravity.CENTER);
    }

    public void setOnStateListener(OnStateListener onStateListener) {
        this.onStateListener = onStateListener;
    }

    public void setProgress(int progress) {
        // Clamps the input, e.g. 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        // The finish flag makes onFinish fire once; later calls with 100 only redraw.
        if (this.progress == 100 && !finish) {
            finish = true;
            if (onStateListener != null) {
                onStateListener.onFinish();
            }
        }
        invalidate();
    }

    public boolean isFinish() {
        return finish;
    }

    /**
     * 回到未下载状态
     */
    public void initState() {
        progress = 0;
        finish = false;
        stop = true;
        invalidate();
    }

    /**
     * 直接显示为已完成, 不回调
     */
    public void iniStateFinish() {
        // Leaves stop as it was, and from now on toggle is ignored because finish is true.
        progress = 100;
        finish = true;
        invalidate();
    }

    /**
     * 暂停与继续之间切换
     */
    public void toggle() {
        if (finish) {
            return;
        }
        stop = !stop;
        if (onStateListener != null) {
            if (stop) {
                onStateListener.onStop();
            } else {
                onStateListener.onContinue();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress > 0) {
            // The fill width is proportional, e.g. a 200 px wide button at 30 gets a 60 px bar;
            // drawing it before super.onDraw keeps the text on top.
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), progressPaint);
        }
        super.onDraw(canvas);
    }
}
