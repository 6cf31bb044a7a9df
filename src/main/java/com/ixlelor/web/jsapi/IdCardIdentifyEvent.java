/*
 * Runs an ID card scan for the web page and returns the card data or an error. onStart reads the
 * call's JSON, then checkPermissionAndScan either starts the scanner or asks for camera permission
 * under a stored request code. onRequestPermissionsResult and onActivityResult ignore codes other
 * than the ones this event stored. The scan result is mapped to a retCode/errCode pair, and
 * returnResult sends one JSON object to the page callback, frees the scanner's images and tracks
 * an analytics event. retCode 0 means success, 2 means cancel, and 10, 20 or 30 mark kinds of
 * failure.
 */
package com.ixlelor.web.jsapi;

import android.app.Activity;
import android.content.Intent;

import com.ixlelor.analytics.Analytics;
import com.ixlelor.base.AppLogger;
import com.ixlelor.face.idcard.IDCardMsg;
import com.ixlelor.face.idcard.IdCardScanner;
import com.ixlelor.fql_pay.R;
import com.ixlelor.tools.ContextChecker;
import com.ixlelor.tools.CustomPermissionException;
import com.ixlelor.web.base.Logger;
import com.ixlelor.web.base.WebViewContext;
import com.ixlelor.web.debug.DebugDialog;
import com.ixlelor.web.view.JsEvent;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份证鉴权的js sdk
 */
public class IdCardIdentifyEvent extends JsEvent {
    public static final int ERROR_CODE_02 = 90003502;
    public static final int ERROR_CODE_03 = 90003503;
    public static final int ERROR_CODE_04 = 90003504;
    public static final int ERROR_CODE_05 = 90003505;
    public static final int ERROR_CODE_06 = 90003506;
    /***相机权限请求失败*/
    public static final int ERROR_CAMERA_PERMISSION = 90003501;
    //调用json格式
    public static final String DEFAULT_PARAMS = "{\"order_id\":\"\",\"screenVertical\":1,\"callBackName\":\"fqlcustomCallBack\",\"ext_params\":{\"diy\":\"123456789\"}}";
    private static final String TAG = "StartIDCardIdentifyEvent";
    private volatile String callBackName;

    //订单号
    private volatile String orderId;
    //自定义字段
    private String extParams;
    //为 1 时竖屏扫描
    private int screenVertical;
    /**
     * Regenerated for every scan, so a result from an earlier launch no longer matches; 0 means no
     * scan has started yet.
     */
    private volatile short scanRequestCode = 0;
    /**
     * Created on the first permission request and then reused, so repeated requests share one code
     * that onRequestPermissionsResult can match; 0 means not yet created.
     */
    private volatile short permissionRequestCode = 0;

    public IdCardIdentifyEvent(WebViewContext context) {
        super(context, 60);
    }

    /**
     * 返回前端的调用结果
     *
     * @param idCardMsg    身份证信息实体
     * @param retCode      返回给前端的错误码
     * @param errCode      错误码
     * @param errorMessage 错误信息
     */
    @SuppressWarnings("SameParameterValue")
    private void returnResult(IDCardMsg idCardMsg, int retCode, int errCode,
                              String errorMessage, boolean logError) {
        //判断是否成功
        boolean isSuccess = (retCode == 0);
        // Success returns name, number and both images. Failure returns retcode and retmsg, plus
        // errcode unless the failure is a cancel (retCode 2). Codes are sent as strings.
        JSONObject jsonResult = new JSONObject();
        try {
            if (isSuccess) {
                jsonResult.put("retcode", "0");
                jsonResult.put("retmsg", "success");
                // On retCode 0 idCardMsg must be non-null; onActivityResult passes 0 only together
                // with a parsed message.
                jsonResult.put("idcard_name", idCardMsg.name);
                jsonResult.put("idcard_num", idCardMsg.number);
                jsonResult.put("img_front", IdCardScanner.getFrontImage());
                jsonResult.put("img_back", IdCardScanner.getBackImage());
            } else {
                jsonResult.put("retcode", "" + retCode);
                jsonResult.put("retmsg", errorMessage);
                if (retCode != 2) {
                    jsonResult.put("errcode", "" + errCode);
                }
            }
        } catch (Exception e) {
            AppLogger.logError("StartIDCardIdentifyEvent", "returnIDCardResult", e);
            DebugDialog.getInstance().log("StartIDCardIdentifyEvent", "返回前端的json，构建异常" + "\n" + e.getMessage());
        }

        // The JSON is built before release() so the front and back images are read while the
        // scanner still holds them.
        sendCallback(callBackName, jsonResult.toString());
        release();
        if (logError) {
            logMessage("[" + retCode + "]" + "[" + errCode + "]" + errorMessage);
        }

        LinkedHashMap<String, String> hashMap = new LinkedHashMap();

        String state;
        String msg;
        // Example: resultCode 90110004 arrives as retCode 20, errCode 90110004 and "SDK初始化失败". The
        // page gets retcode "20" and errcode "90110004", and analytics records status fail with
        // that message.
        if (retCode == 0) {
            state = "success";
            msg = "成功";
        } else if (retCode == 2) {
            state = "cancel";
            msg = "用户取消";
        } else {
            state = "fail";
            msg = errorMessage;
        }
        hashMap.put("status", state);
        hashMap.put("info", msg);


        Analytics.trackEvent("FqlPaySDK.id_card_ocr", hashMap);
    }

    /**
     * 释放图片内存与其它资源
     */
    public static void release() {
        IdCardScanner.release(null, null);
    }

    private void checkPermissionAndScan() {
        if (ContextChecker.hasCameraPermission(activity)) {
            startScan();
        } else {
            if (permissionRequestCode == 0) {
                permissionRequestCode = generateRequestCode();
            }

            ContextChecker.requestCameraPermission(activity, permissionRequestCode);
        }
    }

    /**
     * 跳转至请求相机界面
     */
    private void startScan() {
        scanRequestCode = generateRequestCode();
        // Only screenVertical 1 selects vertical scanning; 0 (the default) and any other value
        // scan horizontally.
        IdCardScanner.setVertical(screenVertical == 1);
        IdCardScanner.startScan(activity,
                true, orderId, extParams, scanRequestCode);
    }

    @Override
    public void onStart() {
        try {
            // Malformed params throw JSONException, which is reported and logged but sends nothing
            // to the page.
            JSONObject json = new JSONObject(params);
            callBackName = json.optString("callBackName");
            orderId = json.optString("order_id");
            JSONObject extParamsObj = json.optJSONObject("ext_params");

            if (extParamsObj != null) {
                extParams = extParamsObj.toString();
            }

            screenVertical = json.optInt("screenVertical", 0);
            //开始进入相机界面，对身份证进行识别
            checkPermissionAndScan();
        } catch (JSONException e) {
            reportException(e);
            DebugDialog.getInstance().log(TAG, "Json入参异常" + "\n" + e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IDCardMsg idCardMsg;
        int retCode;
        int errCode = 0;
        String errorMessage = "";
        boolean logError = false;

        // Results for other requests are not this scan's.
        if (requestCode != scanRequestCode) {
            return;
        }

        // Success needs RESULT_OK and non-null data. Anything else is handled by the mapping below.
        if (requestCode == scanRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            // A parsed card gives retCode 0. A null parse counts as failure 10 with errCode
            // 90110006, unlike resultCode 90110006 from the scanner, which maps to retCode 30.
            idCardMsg = IdCardScanner.parseResult(data);
            if (idCardMsg != null) {
                retCode = 0;
            } else {
                retCode = 10;
                errCode = 90110006;
                errorMessage = "身份证数据获取失败";
                logError = true;
            }
            returnResult(idCardMsg, retCode, errCode, errorMessage, logError);
            return;
        }

        idCardMsg = null;

        // Example: RESULT_OK with null data lands here. It is not a listed code, so it falls to
        // default: retCode 10 with errCode -1, the value of RESULT_OK.
        if (resultCode == Activity.RESULT_CANCELED) {
            retCode = 2;
            errCode = 0;
            errorMessage = "用户取消";
        } else {
            switch (resultCode) {
                case 90110002:
                    retCode = 10;
                    errCode = 90110002;
                    errorMessage = "相机打开失败";
                    break;
                case 90110003:
                    retCode = 10;
                    errCode = 90110003;
                    errorMessage = "图片编码失败";
                    break;
                case 90110004:
                case 90110005:
                    // Both SDK initialisation codes share retCode 20 and keep their own errCode.
                    retCode = 20;
                    errCode = resultCode;
                    errorMessage = "SDK初始化失败";
                    break;
                case 90110006:
                    retCode = 30;
                    errCode = 90110006;
                    errorMessage = "身份证识别失败";
                    break;
                case 90110007:
                    retCode = 10;
                    errCode = 90110007;
                    errorMessage = "图片截取失败";
                    break;
                case 90110008:
                    retCode = 10;
                    errCode = 90110008;
                    errorMessage = "图片解码失败";
                    // Only decode failures and unknown codes set logError, so only those reach
                    // logMessage.
                    logError = true;
                    break;
                default:
                    retCode = 10;
                    errCode = resultCode;
                    errorMessage = "身份证扫描失败";
                    logError = true;
                    break;
            }
        }

        returnResult(null, retCode, errCode, errorMessage, logError);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for other request codes, including permissions asked for by other events, are
        // ignored.
        if (requestCode != permissionRequestCode) {
            return;
        }

        if (isAllGranted(grantResults)) {
            startScan();
        } else {
            // Denial opens the system-settings prompt and reports retCode 10 with
            // ERROR_CAMERA_PERMISSION, without calling logMessage.
            CustomPermissionException.gotoSystemSetting(activity, activity.getString(R.string.ixlelor_request_camera_permission));
            returnResult(null, 10, ERROR_CAMERA_PERMISSION, "相机权限请求失败", false);
            Logger.recordEvent("IDCardIdentify", "IDCardIdentify_Camera_OpenFail");
        }
    }
}
