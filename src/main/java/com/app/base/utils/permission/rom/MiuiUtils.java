/*
 * Asks the app-ops service, through a reflective call to its checkOpNoThrow(int, int, String)
 * overload, whether this app's uid and package hold the op numbered OP_BACKGROUND_START_ACTIVITY.
 * Any failure of that lookup is logged and counts as not allowed.
 */
package com.app.base.utils.permission.rom;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * 小米系统的权限
 */
public class MiuiUtils {
	/** 小米 "后台弹出界面" 权限的 AppOps 编号 */
	private static final int OP_BACKGROUND_START_ACTIVITY = 10021;

	/**
	 * 是否允许后台弹出界面
	 */
	public static boolean canBackgroundStart(Context context) {
		AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		try {
			// Looked up by reflection, so a device without this overload lands in the catch and
			// answers false.
			Method method = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
			int mode = (Integer) method.invoke(ops, OP_BACKGROUND_START_ACTIVITY, Process.myUid(), context.getPackageName());
			// Every mode other than MODE_ALLOWED, such as ignored or errored, yields false.
			return mode == AppOpsManager.MODE_ALLOWED;
		} catch (Exception e) {
			Log.e("MiuiUtils", "canBackgroundStart", e);
			return false;
		}
	}
}
