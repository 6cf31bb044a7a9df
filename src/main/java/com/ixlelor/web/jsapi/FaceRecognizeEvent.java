/*
 * Starts a face liveness check for the web page and reports the outcome back to it. onStart reads
 * the call's JSON into the fields, initialises FaceLiveUtils and calls startFaceLive.
 * startFaceLive either launches FaceLiveManager with those fields or asks for camera permission,
 * and a granted permission calls startFaceLive again. Every outcome (success, liveness error,
 * parse failure, permission denial) goes through sendResult, which sends one JSON object to the
 * page function named in callBackName and records a log event and an analytics event.
 */
package com.ixlelor.web.jsapi;

import android.text.TextUtils;

import com.ixlelor.analytics.Analytics;
import com.ixlelor.base.AppLogger;
import com.ixlelor.face.live.FaceLiveManager;
import com.ixlelor.face.live.FaceLiveUtils;
import com.ixlelor.face.live.callback.FaceLiveCallback;
import com.ixlelor.fql_pay.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlelor.tools.ContextChecker;
import com.ixlelor.tools.CustomPermissionException;
import com.ixlelor.web.base.Logger;
import com.ixlelor.web.base.WebViewContext;
import com.ixlelor.web.debug.DebugDialog;
import com.ixlelor.web.view.JsEvent;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * webview中的face_recognize
 */

@SuppressWarnings("WeakerAccess")
public class FaceRecognizeEvent extends JsEvent {
    //默认请求参数
    public static final String DEFAULT_PARAMS =
            "{\"invoker\":303," +
                    "\"scene\":\"4\"," +
                    "\"order_id\":\"4\"," +
                    "\"ext_params\":{" +
                    "\"type\":\"sdk_lejie\"" +
                    "}," +
                    "\"callBackName\":\"fqlcustomCallBack\"" +
                    "}";
    /**
     * 调用来源
     */
    private int invokerType;

    /**
     * 当前业务回调前端的函数名
     */
    private String callBackName = "";
    /**
     * 业务场景
     */
    private String scene = "";
    /**
     * 订单号
     */
    private String orderId = "";

    /**
     * 扩展参数
     */
    private JsonObject extParams;

    private void startFaceLive() {
        if (ContextChecker.hasCameraPermission(activity)) {
            System.currentTimeMillis();
            FaceLiveManager faceLiveManager = new FaceLiveManager();
            // Only onError and onSuccess reach the page; onStart sends nothing. On success the
            // flow number travels in sendResult's requestTime slot and msg becomes recognizeMode.
            FaceLiveCallback faceLiveCallback = new FaceLiveCallback() {
                @Override
                public void onStart(final String msg) {

                }

                @Override
                public void onError(final String mode, final int errorNum, final String errorMsg) {
                    sendResult(false, "", mode, errorMsg, errorNum);
                }

                @Override
                public void onSuccess(final String msg, final String flowNo) {
                    sendResult(true, flowNo, msg, "", 0);
                }
            };

            faceLiveManager.startLive(activity, invokerType, orderId, scene, extParams, faceLiveCallback);
        } else {
            // Nothing is sent to the page here; onRequestPermissionsResult later either retries
            // startFaceLive or reports the denial.
            ContextChecker.requestCameraPermission(activity, generateRequestCode());
        }

    }

    public FaceRecognizeEvent(WebViewContext context) {
        super(context, 35);
    }

    /**
     * 发送请求回调
     *
     * @param isSuccess     是否成功
     * @param requestTime   刷脸时间
     * @param recognizeMode 类型说明
     * @param errorMsg      错误信息
     * @param errorCode     错误代码
     */
    public void sendResult(boolean isSuccess, String requestTime, String recognizeMode,
                           String errorMsg, int errorCode) {
        String state;
        if (!isSuccess) {
            AppLogger.d("FaceRecognize", "[" + errorCode + "]" + errorMsg);
        }

        // Success carries retcode "0" and requestTime. Failure carries errcode instead of retcode,
        // with retmsg taken from FaceLiveUtils.getErrorMessage for the code. recognizeMode is
        // added in both cases.
        JSONObject json = new JSONObject();
        try {
            if (isSuccess) {
                json.put("retmsg", "success");
                json.put("retcode", "0");
                json.put("requestTime", requestTime);
            } else {
                json.put("retmsg", FaceLiveUtils.getErrorMessage(errorCode, errorMsg));
                json.put("errcode", errorCode);
            }

            json.put("recognizeMode", recognizeMode);

        } catch (Exception e) {
            DebugDialog.getInstance().log(FaceRecognizeEvent.class.getSimpleName(), "json解析异常");
        }

        // The callback is sent even if building the JSON threw, so the page receives whatever keys
        // were put before the exception.
        sendCallback(callBackName, json.toString());
        if (isSuccess) {
            state = "face_recognition_all_success";
        } else {
            // Example: sendResult(false, "", "", "face_recognition_permission_deny", 90140002)
            // records "fail:face_recognition_permission_deny[90140002]".
            state = "fail:" + errorMsg + "[" + errorCode + "]";
        }

        Logger.recordEvent("face_recognition", state);
        LinkedHashMap<String, String> maps = new LinkedHashMap<>();
        if (isSuccess) {
            errorMsg = "成功";
        }
        // Analytics uses a coarser status: success; cancel when the message contains "取消";
        // otherwise fail. A null errorMsg on failure counts as fail, and info becomes "成功" on
        // success.
        if (isSuccess) {
            state = "success";
        } else if (errorMsg != null && errorMsg.contains("取消")) {
            state = "cancel";
        } else {
            state = "fail";
        }
        maps.put("status", state);
        maps.put("info", errorMsg);

        Analytics.trackEvent("FqlPaySDK.face_live", maps);
    }

    @Override
    public void onStart() {
        try {
            // With empty params the fields keep their defaults (invoker 0, empty strings,
            // extParams null) and the liveness check still starts.
            if (!TextUtils.isEmpty(params)) {
                JSONObject json = new JSONObject(params);
                callBackName = json.optString("callBackName");
                scene = json.optString("scene");
                invokerType = json.optInt("invoker");
                orderId = json.optString("order_id");

                JSONObject extObj = json.optJSONObject("ext_params");
                if (extObj != null) {
                    // ext_params is re-parsed through its string form because FaceLiveManager
                    // takes a Gson JsonObject, not an org.json one.
                    extParams = new JsonParser().parse(extObj.toString()).getAsJsonObject();
                }
            }

            FaceLiveUtils.init();
            startFaceLive();

        } catch (Exception e) {
            reportException(e);
            // Any exception from parsing, init or start ends as a failure with code 90140005 and
            // the JSON-error string resource as the message.
            sendResult(false, "", "", activity.getResources().getString(R.string.ixlelor_js_debug_json_error), 90140005);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // requestCode is not compared, so any permission result delivered to this event either
        // retries or fails the face check.
        if (isAllGranted(grantResults)) {
            startFaceLive();
        } else {
            // On denial the user is sent toward system settings with a camera-permission message,
            // and the page gets code 90140002.
            CustomPermissionException.gotoSystemSetting(activity, activity.getResources().getString(R.string.ixlelor_request_camera_permission));
            Logger.recordEvent("face_recognition", "face_recognition_permission_deny");
            sendResult(false, "", "", "face_recognition_permission_deny", 90140002);
        }
    }
}
