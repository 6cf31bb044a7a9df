/*
 * Stand-in for the installment-pay SDK's web pay screen (the vendor's billing, missing here; a payment never
 * succeeds). It shows the pay page that the vendor's servers would give (they refuse, so none is ever given), with
 * the JS API of web/jsapi; closing it ends the payment with the result the page left, unpaid by default.
 */
package com.ixlelor.web.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlelor.base.baseActivity.ActivityStack;
import com.ixlelor.core.FqlPaySDK;
import com.ixlelor.web.base.WebViewContext;
import com.ixlelor.web.jsapi.FileChooserEvent;

public class WebViewSDKActivity extends AppCompatActivity implements WebViewContext {
    private WebView webView;
    private FileChooserEvent fileChooserEvent;
    // The handler that gets this screen's activity and permission results.
    private JsEvent currentEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.pushActivity(this);
        FqlPaySDK.applyStartAnim(this);
        webView = new WebView(this);
        setContentView(webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUserAgentString(FqlPaySDK.appendSdkParams(settings.getUserAgentString()));
        webView.addJavascriptInterface(new WebViewJsBridge(this), "fql_js_api");
        webView.setWebViewClient(new WebViewClient());
        fileChooserEvent = new FileChooserEvent(this, -1);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                currentEvent = fileChooserEvent;
                fileChooserEvent.showFileChooser(callback, null, params);
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    // JS calls arrive on the bridge thread; handlers run on the main thread.
    void startEvent(final JsEvent event, final String params) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentEvent = event;
                event.start(params);
            }
        });
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentEvent != null) {
            currentEvent.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (currentEvent != null) {
            currentEvent.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void finish() {
        super.finish();
        FqlPaySDK.applyFinishAnim(this);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        // The last SDK screen to go ends the payment (FqlPaySDK.finishPay).
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }
}
