/*
 * Teardown helpers that each ignore null, so callers can release fields that were never created.
 */
package app.raldelin.io.utils;

import android.app.Dialog;
import android.os.Handler;

import java.io.Closeable;
import java.io.IOException;
import java.util.Timer;

/**
 * 界面或连接结束时释放对话框、Handler、流和定时器
 */
public class ReleaseUtil {

    public static void releaseDialog(Dialog dialog) {
        // Dismisses only a dialog that is showing; a created but hidden dialog is left as it is.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void releaseDialogs(Dialog... dialogs) {
        for (Dialog dialog : dialogs) {
            releaseDialog(dialog);
        }
    }

    public static void releaseHandler(Handler handler) {
        if (handler != null) {
            // The null token removes every pending callback and message posted to this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public static void releaseHandlers(Handler... handlers) {
        for (Handler handler : handlers) {
            releaseHandler(handler);
        }
    }

    public static void releaseIO(Closeable closeable) {
        if (closeable != null) {
            try {
                // Close errors are printed, not rethrown, so the rest of the teardown continues.
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void releaseTimer(Timer timer) {
        if (timer != null) {
            // cancel discards the scheduled tasks, and a task that is already running finishes.
            timer.cancel();
        }
    }
}
