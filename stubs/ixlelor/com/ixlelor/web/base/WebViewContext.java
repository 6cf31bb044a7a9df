/*
 * Stand-in for the installment-pay SDK's web-page host, as its JS handlers see it (the vendor's SDK, missing here).
 */
package com.ixlelor.web.base;

import android.app.Activity;
import android.webkit.WebView;

public interface WebViewContext {
    Activity getActivity();

    WebView getWebView();
}
