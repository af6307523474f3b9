/*
 * Static helper that schedules a runnable on a view's next animation frame.
 */
package app.raldelin.io.widget;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
    public static void postOnAnimation(View view,Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
