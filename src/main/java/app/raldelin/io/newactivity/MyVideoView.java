/*
 * A VideoView that clips its surface to a rounded rectangle and takes whatever size its parent's
 * measure specs give it.
 */
package app.raldelin.io.newactivity;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.VideoView;

import androidx.annotation.Nullable;

public class MyVideoView extends VideoView {
    public MyVideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRadius();
    }

    public MyVideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initRadius();
    }

    public MyVideoView(Context context) {

        super(context);
        initRadius();

    }

    /**
     * Called from every constructor, so the clipping applies however the view is created.
     */
    private void initRadius() {
        // 为 SurfaceView 设置圆角
       setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                Rect rect = new Rect();
                // The outline size comes from the on-screen visible part, so a view partly off
                // screen gets an outline smaller than its bounds.
                view.getGlobalVisibleRect(rect);
                // The radius is in pixels, not converted from dp.
                float radius = 16.0F;
                Rect selfRect = new Rect(0, 0,
                        rect.right - rect.left - 0,
                        rect.bottom - rect.top - 0);
                outline.setRoundRect(selfRect, radius);
            }
        });
        // Without clipToOutline, the outline would only shape shadows and would not clip drawing.
        setClipToOutline(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the spec's size for EXACTLY and AT_MOST and 0 for UNSPECIFIED. This
        // replaces VideoView's aspect-ratio-based measuring.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
