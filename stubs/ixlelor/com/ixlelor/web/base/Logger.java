/*
 * Stand-in for the installment-pay SDK's web-page logger (the vendor's log centre, missing here): page events go to
 * the SDK's log hook in debug mode; nothing leaves this machine.
 */
package com.ixlelor.web.base;

import android.content.Context;

public class Logger {
    private static final Logger instance = new Logger();
    private boolean debug;
    private String tag = "";
    private WebViewCallback callback;

    public static Logger with(Context context) {
        return instance;
    }

    public Logger setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public Logger setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public Logger setCallback(WebViewCallback callback) {
        this.callback = callback;
        return this;
    }

    public static void recordEvent(String event, String state) {
        if (instance.debug && instance.callback != null) {
            instance.callback.onDebug(instance.tag, event + " " + state);
        }
    }
}
