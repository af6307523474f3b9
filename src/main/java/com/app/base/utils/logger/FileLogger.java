/*
 * Appends timestamped, tagged lines to a text file in the disk-cache directory named by LOG_DIR,
 * opening the file lazily. open resolves the directory through LogFileUtil, names the file from
 * the current time to the second, and wraps an appending FileWriter in a 2048-character buffer.
 * println(tag, msg) opens the file on first use and hands the joined line to println(String),
 * which flushes every line. After close, writes fail inside println's catch and are only printed.
 */
package com.app.base.utils.logger;

import android.content.Context;
import android.os.Build;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger {
    private Context mContext;
    private static String LOG_DIR = "testtlog";//需要生成日志的目录
    private static String BASE_FILENAME = "log";//需要生成的日志文件的前缀文件名
    private static final SimpleDateFormat TIMESTAMP_FMT = new SimpleDateFormat("[yyyy_MM_dd_HH_mm_ss]");//要添加的每个日志前缀

    private File logDir;
    private Writer mWriter;
    private String basePath = "";

    public FileLogger(Context context) {
        mContext = context;
    }

    public void open() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            logDir = LogFileUtil.getDiskCacheDir(mContext, LOG_DIR);
        } else {
            logDir = LogFileUtil.getDiskCacheDir(mContext, LOG_DIR);
        }

        // A null directory leaves mWriter null, which makes println(tag, msg) return without
        // writing.
        if (logDir == null) {
            return;
        }

        String timeString = getCurrentTimeString();

        // basePath is <dir>/log, and the file opened below is <dir>/log-yyyy-MM-dd_HH:mm:ss.txt,
        // so opens one second apart start separate files.
        basePath =  logDir.getAbsolutePath() + "/" + BASE_FILENAME;
        if (!logDir.exists()) {
            logDir.mkdirs();
            try {
                File file = new File(logDir, basePath + timeString);
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            File file = new File(basePath + "-" + timeString);
            if (!file.exists()) {//如果文件不存在
                file.createNewFile();//创建新文件
            }
            // Append mode keeps earlier lines when the same file name is reopened within the same
            // second.
            FileWriter output = new FileWriter(file, true);
            mWriter = new BufferedWriter(output, 2048);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取当前日期的字符串
    private String getCurrentTimeString() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
        return dateFormat.format(date) + ".txt";
    }

    /**
     * Synchronized so two threads cannot both see a null writer and open twice; the line written
     * is tag|msg.
     */
    public synchronized void println(String tag, String msg) {
        if (null == mWriter) {
            open();
            if (null == mWriter) {
                return;
            }
        }

        println(tag + "|" + msg);
    }

    /**
     * Assumes mWriter is set; a call before open throws inside the try, and the exception is only
     * printed.
     */
    public void println(String buffer) {
        final String time = TIMESTAMP_FMT.format(new Date());
        try {
            mWriter.write(time);
            mWriter.write(buffer);
            mWriter.write('\n');
            mWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            mWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
