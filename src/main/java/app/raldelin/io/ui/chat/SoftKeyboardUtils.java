/*
 * Static helper that guesses whether the soft keyboard is open from the decor view's visible
 * frame.
 */
package app.raldelin.io.ui.chat;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

public class SoftKeyboardUtils {

    /**
     * 软键盘是否弹出：窗口可见区域的底部比根布局高出四分之一以上时认为键盘在显示
     */
    public static boolean isSoftShowing(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        int height = decorView.getHeight();
        // For example, height 2000 and bottom 1400 give 600 > 500, so it returns true.
        return height - rect.bottom > height / 4;
    }
}
