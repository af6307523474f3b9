/*
 * Reads screen sizes from display metrics: dp converted to px, screen width, full physical height,
 * and navigation bar height.
 */
package app.raldelin.io.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸
 */
public class ScreenUtils {

    public static float dpToPx(Context context, float dp) {
        // Example: at density 3.0, 16 dp gives 48 px. The result is not rounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        // Width of the current display area in pixels, in the current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 整个屏幕的高度(含状态栏与导航栏)
     */
    public static int getFullActivityHeight(Context context) {
        // getRealMetrics includes the system bars, unlike the resource display metrics.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * 导航栏高度, 没有导航栏时为 0
     */
    public static int getNavBarH(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        // getMetrics leaves out the navigation bar, so equal heights mean no bar takes vertical
        // space.
        if (real.heightPixels <= usable.heightPixels) {
            return 0;
        }
        int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // Prefers the system dimen, and if it is missing uses the difference: for example, real
        // 2340 and usable 2210 give 130.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : real.heightPixels - usable.heightPixels;
    }
}
