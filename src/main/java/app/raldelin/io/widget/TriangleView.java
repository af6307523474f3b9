/*
 * Draws a filled triangle sized 20x10dp unless the parent's measure spec says otherwise. Its
 * colour follows the parent's plain colour background and falls back to dark grey. The point faces
 * up when the view's top lies in the upper half of the parent and down otherwise, so one view
 * serves both placements.
 */
package app.raldelin.io.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 弹窗的小三角(20dp x 10dp): 位于父布局上半部时尖朝上, 下半部时尖朝下; 颜色取父布局的背景色
 */
public class TriangleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize uses the spec size under EXACTLY, caps the dp default at the spec size under
        // AT_MOST, and keeps the default when UNSPECIFIED.
        setMeasuredDimension(resolveSize((int) (20 * density), widthMeasureSpec),
                resolveSize((int) (10 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = 0xFF4C4C4C;
        // Only a ColorDrawable background yields a colour; images, gradients or no background keep
        // the fallback grey.
        if (getParent() instanceof View && ((View) getParent()).getBackground() instanceof ColorDrawable) {
            color = ((ColorDrawable) ((View) getParent()).getBackground()).getColor();
        }
        paint.setColor(color);
        // getTop is relative to the parent. For example, with a parent height of 400, a top of 50
        // points up and a top of 300 points down. Without a View parent the point faces down.
        boolean up = getParent() instanceof View && getTop() < ((View) getParent()).getHeight() / 2;
        path.reset();
        if (up) {
            path.moveTo(getWidth() / 2f, 0);
            path.lineTo(getWidth(), getHeight());
            path.lineTo(0, getHeight());
        } else {
            path.moveTo(0, 0);
            path.lineTo(getWidth(), 0);
            path.lineTo(getWidth() / 2f, getHeight());
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
