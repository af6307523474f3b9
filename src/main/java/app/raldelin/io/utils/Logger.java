/*
 * Thin wrapper over android.util.Log that prefixes every tag with "edgeless-". Since DEBUG is a
 * constant true, every call is logged.
 */
package app.raldelin.io.utils;

import android.util.Log;

public class Logger {
    private static final String PREFIX = "edgeless";
    private static final boolean DEBUG = true;
    public static void d(String tag, String msg){
        if(DEBUG){
            Log.d(PREFIX + "-" + tag, msg);
        }
    }
    public static void printStack(String tag){
        if(DEBUG){
            // Creates a Throwable only to print the current call stack to stdout; nothing is
            // thrown.
            Throwable e = new Throwable(PREFIX + "-" + tag);
            e.printStackTrace(System.out);
        }
    }
    public static void e(String tag, String msg, Throwable e){
        if(DEBUG){
            Log.e(PREFIX + "-" + tag, msg, e);
        }
    }
    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(PREFIX + "-" + tag, msg);
        }
    }
}
