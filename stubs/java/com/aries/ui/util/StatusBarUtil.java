// Stand-in for UIWidget (not served here): switches the status bar icons to dark ("light mode") on Android 6+.
package com.aries.ui.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class StatusBarUtil {

    /** Returns 1 when the icons could be switched, 0 below Android 6. */
    public static int setStatusBarLightMode(Activity activity) {
        return setStatusBarLightMode(activity.getWindow().getDecorView(), true) ? 1 : 0;
    }

    public static boolean setStatusBarLightMode(View decor, boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        int flags = decor.getSystemUiVisibility();
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
        return true;
    }
}
