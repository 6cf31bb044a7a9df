/*
 * Debug logging under a fixed or a given tag. Any object is logged as its String.valueOf text, so
 * null logs as "null".
 */
package com.peltatec.base.log;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "PeltaTec";

    public static void log(Object message) {
        log(TAG, message);
    }

    public static void log(String tag, Object message) {
        Log.d(tag, String.valueOf(message));
    }
}
