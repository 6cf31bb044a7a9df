/*
 * Stand-in for the installment-pay SDK's logger (the vendor's log centre, missing here): writes to the Android log
 * only; nothing leaves this machine.
 */
package com.ixlelor.base;

import android.util.Log;

public class AppLogger {
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void error(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }

    public static void logError(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
