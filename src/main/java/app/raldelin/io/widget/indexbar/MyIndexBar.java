/*
 * When hasTop is false, clips away the top slot of the bar while drawing, and moves touches inside
 * that slot down to its lower edge before the superclass handles them. topSlotBottom treats the
 * padded height as split evenly among getIndexData().size() + 1 slots and returns the bottom of
 * the first slot.
 */
package app.raldelin.io.widget.indexbar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 字母索引条, 即 WithTopIndexBar; setHasTop(false) 时不显示也不响应顶部的"↑"
 */
public class MyIndexBar extends WithTopIndexBar {
    private boolean hasTop = true;

    public MyIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHasTop(boolean hasTop) {
        this.hasTop = hasTop;
        invalidate();
    }

    private float topSlotBottom() {
        // For example, a height of 540 with no padding and 26 letters gives 540/27 = 20, so the
        // top slot ends at y=20.
        return getPaddingTop() + (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / (getIndexData().size() + 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (hasTop) {
            super.onDraw(canvas);
            return;
        }
        canvas.save();
        canvas.clipRect(0, topSlotBottom(), getWidth(), getHeight());
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 没有"↑"时, 触到顶部那一格按第一个字母处理
        if (!hasTop && event.getY() < topSlotBottom()) {
            event.setLocation(event.getX(), topSlotBottom());
        }
        return super.onTouchEvent(event);
    }
}
