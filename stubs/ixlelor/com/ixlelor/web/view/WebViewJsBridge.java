/*
 * Stand-in for the installment-pay SDK's JS API of its pay page (the vendor's SDK, missing here): each method starts
 * one handler of web/jsapi on the pay screen.
 */
package com.ixlelor.web.view;

import android.webkit.JavascriptInterface;

import com.ixlelor.web.base.JsApiDoc;
import com.ixlelor.web.jsapi.FaceRecognizeEvent;
import com.ixlelor.web.jsapi.IdCardIdentifyEvent;
import com.ixlelor.web.jsapi.ShowMethodListEvent;
import com.ixlelor.web.jsapi.UnifyReportAntiDataEvent;

public class WebViewJsBridge {
    private final WebViewSDKActivity host;

    public WebViewJsBridge(WebViewSDKActivity host) {
        this.host = host;
    }

    @JavascriptInterface
    public void showMethodList(String params) {
        host.startEvent(new ShowMethodListEvent(host), params);
    }

    @JsApiDoc(FaceRecognizeEvent.DEFAULT_PARAMS)
    @JavascriptInterface
    public void faceRecognize(String params) {
        host.startEvent(new FaceRecognizeEvent(host), params);
    }

    @JsApiDoc(IdCardIdentifyEvent.DEFAULT_PARAMS)
    @JavascriptInterface
    public void idCardIdentify(String params) {
        host.startEvent(new IdCardIdentifyEvent(host), params);
    }

    @JsApiDoc(UnifyReportAntiDataEvent.DEFAULT_PARAMS)
    @JavascriptInterface
    public void unifyReportAntiData(String params) {
        host.startEvent(new UnifyReportAntiDataEvent(host), params);
    }
}
