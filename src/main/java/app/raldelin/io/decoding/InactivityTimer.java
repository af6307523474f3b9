/*
 * Finishes the activity after five minutes without a call to onActivity. Each call cancels the
 * pending task and schedules a fresh one on a single background thread. shutdown cancels the
 * pending task and stops the executor, after which onActivity schedules nothing.
 */
package app.raldelin.io.decoding;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 扫码界面 5 分钟无操作(没有扫到东西)时自动关闭, 以免相机一直开着耗电
 */
public final class InactivityTimer {
    private static final int INACTIVITY_DELAY_SECONDS = 5 * 60;

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final Activity activity;
    private ScheduledFuture<?> future;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    /**
     * 有操作, 重新计时
     */
    public synchronized void onActivity() {
        cancel();
        // After shutdown the executor refuses new tasks, so this check turns late calls into
        // no-ops instead of RejectedExecutionException.
        if (!executor.isShutdown()) {
            future = executor.schedule(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            }, INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
        }
    }

    private void cancel() {
        if (future != null) {
            // true interrupts the task if it is already running; the reference is cleared so
            // cancel is idempotent.
            future.cancel(true);
            future = null;
        }
    }

    public synchronized void shutdown() {
        cancel();
        executor.shutdownNow();
    }
}
