/*
 * Picks the directory for log and download caches: the external cache when shared storage is
 * mounted and the context offers one, otherwise the internal cache, with an optional named
 * subdirectory.
 */
package com.app.base.utils.logger;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 日志与下载文件的缓存目录
 */
public class LogFileUtil {

    /**
     * 外部缓存目录(不可用时为内部缓存目录)下的 uniqueName 目录
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        // Only builds the path; the subdirectory is not created here.
        return new File(getExternalCacheDir(context), uniqueName);
    }

    public static File getExternalCacheDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        // getExternalCacheDir can return null even when storage reports mounted, so both cases
        // fall back to the internal cache.
        return dir != null ? dir : context.getCacheDir();
    }
}
