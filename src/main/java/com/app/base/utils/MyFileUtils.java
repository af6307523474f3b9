/*
 * Falls back to internal storage when getExternalFilesDir returns null, and creates the directory
 * if it is absent.
 */
package com.app.base.utils;

import android.content.Context;

import java.io.File;

/**
 * 应用自己的文件目录
 */
public class MyFileUtils {

	/**
	 * 外部存储可用时为应用的外部文件目录下的 type 目录, 否则为内部文件目录下的 type 目录
	 */
	public static File getDiskDir(Context context, String type) {
		File dir = context.getExternalFilesDir(type);
		if (dir == null) {
			dir = new File(context.getFilesDir(), type);
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
