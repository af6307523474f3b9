/*
 * Paints a filled circle, with a radius of half the shorter side, behind the usual text, so the
 * letter shows in white on a grey disc whose colour setFillColor can change.
 */
package app.raldelin.io.widget.indexbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 按下索引条时显示当前字母的圆形提示
 */
public class MyPopText extends AppCompatTextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyPopText(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF888888);
        setTextColor(0xFFFFFFFF);
    }

    public void setFillColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
        // Drawn after the circle so the text stays on top.
        super.onDraw(canvas);
    }
}
