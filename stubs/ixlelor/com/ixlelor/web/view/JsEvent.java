/*
 * Stand-in for the installment-pay SDK's JS API handler base (the vendor's SDK, missing here): one call from the pay
 * page, with its parameters, its screen results and its answer to the page.
 */
package com.ixlelor.web.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.widget.Toast;

import com.ixlelor.core.FqlPaySDK;
import com.ixlelor.errorreport.ErrorCollector;
import com.ixlelor.web.base.WebViewContext;

public abstract class JsEvent {
    // Shared by all events, so request codes stay distinct; 1 to Short.MAX_VALUE.
    private static short lastRequestCode = 0;

    private final WebViewContext webViewContext;
    private final int eventId;
    protected Activity activity;
    protected String params;

    public JsEvent(WebViewContext context, int eventId) {
        this.webViewContext = context;
        this.activity = context.getActivity();
        this.eventId = eventId;
    }

    public void start(String params) {
        this.params = params;
        onStart();
    }

    protected abstract void onStart();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    protected static synchronized short generateRequestCode() {
        lastRequestCode = (short) (lastRequestCode % Short.MAX_VALUE + 1);
        return lastRequestCode;
    }

    protected boolean isAllGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) return false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    // Calls the page's function, if it has one, with the JSON as its argument.
    protected void sendCallback(String functionName, String json) {
        evaluateJavascript("javascript:" + functionName + "&&" + functionName + "(" + json + ")");
    }

    protected void evaluateJavascript(final String script) {
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                webViewContext.getWebView().loadUrl(script);
            }
        });
    }

    protected void reportException(Throwable throwable) {
        ErrorCollector.getInstance().logError(eventId, throwable, 0);
    }

    protected void logMessage(String message) {
        ErrorCollector.getInstance().logError(eventId, message, 0);
    }

    protected Handler getMainHandler() {
        return FqlPaySDK.getMainHandler();
    }

    protected Context getContext() {
        return activity;
    }

    protected void showToast(String message) {
        FqlPaySDK.showToast(message, Toast.LENGTH_SHORT);
    }
}
