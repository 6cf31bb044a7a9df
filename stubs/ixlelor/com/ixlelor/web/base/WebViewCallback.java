/*
 * Stand-in for the installment-pay SDK's web-page log hook (the vendor's SDK, missing here).
 */
package com.ixlelor.web.base;

public interface WebViewCallback {
    void onError(int code, Throwable throwable, int type);

    void onWarn(String tag, String message);

    void onResult(boolean success, int code, String message, int type);

    void onInfo(String tag, String message);

    void onVerbose(String tag, String message);

    void onDebug(String tag, String message);
}
