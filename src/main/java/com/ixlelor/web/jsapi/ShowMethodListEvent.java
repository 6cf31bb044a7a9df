/*
 * Lists the JavaScript bridge methods and hands the chosen one back to the page. onStart collects
 * WebViewJsBridge's own declared methods that carry @JavascriptInterface and not @Deprecated,
 * skipping showMethodList, sorts them by name and shows them in a dialog on the main thread.
 * Choosing an item calls the page's fql_js_api_selectMethod with the method name and its JsApiDoc
 * text.
 */
package com.ixlelor.web.jsapi;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.appcompat.app.AlertDialog;

import com.ixlelor.errorreport.ErrorCollector;
import com.ixlelor.web.base.JsApiDoc;
import com.ixlelor.web.base.WebViewContext;
import com.ixlelor.web.view.JsEvent;
import com.ixlelor.web.view.WebViewJsBridge;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * 弹出 js 接口列表，选中后把接口名与参数说明回传给前端
 */

@SuppressWarnings("WeakerAccess")
public class ShowMethodListEvent extends JsEvent {
    public ShowMethodListEvent(WebViewContext context) {
        super(context, -1);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onStart() {
        // getDeclaredMethods returns only methods declared on WebViewJsBridge itself, in no fixed
        // order, which is why the list is sorted below.
        Method[] list = WebViewJsBridge.class.getDeclaredMethods();
        final List<Method> methodList = new ArrayList<>();
        for (Method method : list) {
            if ("showMethodList".equals(method.getName())) {
                continue;
            }
            JavascriptInterface annotation = method.getAnnotation(JavascriptInterface.class);
            if (annotation != null && null == method.getAnnotation(Deprecated.class)) {
                methodList.add(method);
            }
        }

        Collections.sort(methodList, new Comparator<Method>() {
            @Override
            public int compare(Method o1, Method o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });

        // names and methodList share indices after sorting, so the dialog's which picks both.
        final CharSequence[] names = new CharSequence[methodList.size()];
        for (int i = 0; i < methodList.size(); i++) {
            names[i] = methodList.get(i).getName();
        }

        // Posting to the main handler keeps dialog creation on the UI thread whatever thread
        // onStart runs on.
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                dialog.setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            String params = "";
                            Method method = methodList.get(which);
                            JsApiDoc doc = method.getAnnotation(JsApiDoc.class);
                            // params stays empty when the method has no JsApiDoc or its text is
                            // empty.
                            if (doc != null && !TextUtils.isEmpty(doc.value())) {
                                params = doc.value();
                            }

                            String methodName = names[which].toString();
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("name", methodName);
                            jsonObject.put("params", params);
                            // The && guard makes the call only if the page defines
                            // fql_js_api_selectMethod; the argument is a JSON object such as
                            // {"name": methodName, "params": ""}.
                            String jsString = "javascript:fql_js_api_selectMethod&&fql_js_api_selectMethod(" + jsonObject + ")";
                            evaluateJavascript(jsString);
                        } catch (Exception e) {
                            // Any failure is logged under code 90040000 and nothing is sent to the
                            // page.
                            ErrorCollector.getInstance().logError(90040000, e, 0);
                        }
                    }
                });
                dialog.create().show();
            }
        });
    }
}
