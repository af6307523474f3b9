/*
 * Resizes an activity's content view when the visible window area shrinks, for windows the system
 * does not resize itself. A global-layout listener compares the bottom of the visible frame with
 * the last value it saw. When the value changes, the listener sets the first content child's
 * height to that bottom, or back to MATCH_PARENT.
 */
package app.raldelin.io.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 全屏或透明状态栏时 adjustResize 不起作用: 软键盘弹出后按可见区域调整内容高度
 */
public class AndroidBug5497Workaround {
    private final View childOfContent;
    private final FrameLayout.LayoutParams layoutParams;
    /**
     * Starts at 0, so the first layout pass always applies a height.
     */
    private int usableHeightPrevious;

    /**
     * Call after setContentView: the constructor reads child 0 of android.R.id.content and fails
     * if there is no child. The instance then lives on through the registered listener.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        layoutParams = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom;
        if (usableHeightNow != usableHeightPrevious) {
            // Example: with a root height of 2000 and a visible bottom of 1200, 800 pixels are
            // hidden, which is more than 500, so the child gets height 1200.
            int fullHeight = childOfContent.getRootView().getHeight();
            // 不可见部分超过四分之一屏时认为软键盘弹出
            if (fullHeight - usableHeightNow > fullHeight / 4) {
                layoutParams.height = usableHeightNow;
            } else {
                layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
