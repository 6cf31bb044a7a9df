/*
 * Forwards every toast to DialogUtils.showToast; the one-argument form uses the context from
 * AppContext.get(), and show does the same as showToast with a context.
 */
package com.qualeza.sindex.utils;

import android.content.Context;

import com.peltatec.base.app.AppContext;

/**
 * Toasts as DialogUtils.showToast shows them; call from the main thread.
 */
public class ToastUtils {

    public static void showToast(String msg) {
        DialogUtils.showToast(AppContext.get(), msg);
    }

    public static void showToast(Context context, String msg) {
        DialogUtils.showToast(context, msg);
    }

    public static void show(Context context, String msg) {
        DialogUtils.showToast(context, msg);
    }
}
