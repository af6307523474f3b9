/*
 * Shows plain toasts from any thread by running each request on the main looper, at once when
 * already there or posted through HANDLER. The static toast field is therefore only touched on the
 * main thread; each new toast first cancels the one held there, so messages replace each other
 * instead of queueing. showTime shows one long toast and posts a second one 3500 ms later.
 */
package com.app.base.utils.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 显示 Toast, 可在任意线程调用, 新的提示替换正在显示的提示
 */
public class ToastUtils {
	/**
	 * Bound to the main looper, so posted runnables always run on the UI thread.
	 */
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	/**
	 * The most recently shown toast, kept so the next call can cancel it.
	 */
	private static Toast toast;

	public static void showShort(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showLong(Context context, String msg) {
		show(context, msg, Toast.LENGTH_LONG);
	}

	public static void showLong(Context context, int resId) {
		show(context, context.getString(resId), Toast.LENGTH_LONG);
	}

	/**
	 * 提示显示较长时间(连续两次长提示)
	 */
	public static void showTime(final Context context, final String msg) {
		show(context, msg, Toast.LENGTH_LONG);
		HANDLER.postDelayed(new Runnable() {
			@Override
			public void run() {
				// This second show cancels the first toast if it is still visible and starts a
				// fresh long one.
				show(context, msg, Toast.LENGTH_LONG);
			}
		}, 3500);
	}

	private static void show(Context context, final String msg, final int duration) {
		// A null context or message returns silently without showing anything.
		if (context == null || msg == null) {
			return;
		}
		// The application context is kept instead of the caller's, so the static toast field does
		// not keep an activity alive after it is gone.
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Runnable show = new Runnable() {
			@Override
			public void run() {
				if (toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(appContext, msg, duration);
				toast.show();
			}
		};
		// Already on the main thread: run synchronously so the toast appears before this call
		// returns.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			HANDLER.post(show);
		}
	}
}
