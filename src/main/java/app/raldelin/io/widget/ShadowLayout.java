/*
 * Fills the whole frame with a vertical gradient that runs from shadowColor at the top to
 * transparent at the bottom, then lets the children draw above it.
 */
package app.raldelin.io.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 阴影条: 自上而下由阴影色渐变为透明, 子控件画在阴影之上
 */
public class ShadowLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int shadowColor = 0x22000000;

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; without this the gradient would never be painted.
        setWillNotDraw(false);
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The gradient is rebuilt on every draw so it always spans the current height and colour.
        paint.setShader(new LinearGradient(0, 0, 0, getHeight(), shadowColor, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        super.onDraw(canvas);
    }
}
