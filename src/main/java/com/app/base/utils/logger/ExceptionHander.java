/*
 * Installs a process-wide uncaught-exception handler that writes each crash's stack trace to a
 * daily file through PrintToFileLogger, passes the crash to the previously installed handler, and
 * then ends the process. getInstance stores the Context in a static field before it runs the
 * constructor. That order matters because the constructor opens the logger, and the logger is
 * built from that static field.
 */
package com.app.base.utils.logger;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

public class ExceptionHander implements Thread.UncaughtExceptionHandler {

    private static ExceptionHander instance;
    private static Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private PrintToFileLogger logger;

    /**
     * Only the first call's Context is kept; later calls return the existing instance and ignore
     * their argument.
     */
    public static ExceptionHander getInstance(Context context) {
        if (instance == null) {
            mContext = context;
            instance = new ExceptionHander(context);
        }
        return instance;
    }

    private ExceptionHander(Context context) {
        init();
        getLogger();
    }

    private void init() {
        // The previous default handler is saved before this one replaces it, so a crash can still
        // reach it afterwards.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String exceptionStr = Log.getStackTraceString(throwable);

        // println flushes each line, so the trace is on disk before the process is killed below.
        getLogger().println("app_carsh", exceptionStr);
        // handleException returns true for every input, so control always takes the else branch:
        // the saved handler runs when present, then the process kills itself and exits with status
        // 10.
        if (!handleException(throwable) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        } else {
            if (mDefaultHandler != null) {
                if (null!=throwable){
                    mDefaultHandler.uncaughtException(thread, throwable);
                }
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    public PrintToFileLogger getLogger() {
        if (logger == null) {
            logger = new PrintToFileLogger(mContext);
            logger.open();
        }
        return logger;
    }

    private boolean handleException(Throwable throwable) {
        if (throwable == null) {
            return true;
        }
        return true;
    }
}
