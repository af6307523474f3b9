/*
 * Turns the system screen-on, screen-off and unlock broadcasts into calls on a single listener.
 * requestScreenStateUpdate registers the receiver and reports the current state at once.
 * stopScreenStateUpdate clears the listener and unregisters, so it must follow a matching request.
 */
package app.raldelin.io.append;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * 监听屏幕点亮、熄灭与解锁
 */
public class ScreenObserver {
    private final Context context;
    private ScreenStateListener listener;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Drops any broadcast delivered after the listener has been cleared.
            if (listener == null) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                listener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                listener.onUserPresent();
            }
        }
    };

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    public ScreenObserver(Context context) {
        this.context = context;
    }

    /**
     * 开始监听, 并立即报告当前屏幕状态
     */
    public void requestScreenStateUpdate(ScreenStateListener listener) {
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(receiver, filter);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive tells whether the screen is on right now, so the listener starts from a
        // known state instead of waiting for the next broadcast.
        if (pm.isInteractive()) {
            listener.onScreenOn();
        } else {
            listener.onScreenOff();
        }
    }

    public void stopScreenStateUpdate() {
        // Clearing the listener first makes the receiver's null check ignore any further delivery.
        listener = null;
        context.unregisterReceiver(receiver);
    }
}
