/*
 * LinearLayout that zeroes the left, top and right insets in place before the default handling.
 * When fitsSystemWindows is on, only the bottom inset becomes padding.
 */
package app.raldelin.io.ui.ipphone.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * setFitsSystemWindows(true) 时只让出底部 (软键盘) 的空间, 顶部的标题栏不被状态栏的高度推下
 */
public class MyLinearLyout extends LinearLayout {

    public MyLinearLyout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        insets.left = 0;
        insets.top = 0;
        insets.right = 0;
        return super.fitSystemWindows(insets);
    }
}
