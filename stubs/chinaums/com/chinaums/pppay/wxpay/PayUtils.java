/*
 * Stand-in for the UMS pay SDK's WeChat helpers (billing, missing here): they use the WeChat OpenSDK, which only
 * hands over to the WeChat app; no payment completes here.
 */
package com.chinaums.pppay.wxpay;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUtils {
    public static boolean isWeChatInstalled(Context context) {
        return WXAPIFactory.createWXAPI(context, null).isWXAppInstalled();
    }

    // The QR code's id is for WeChat's own pay page, which only the WeChat app reaches.
    public static void openWeChat(Context context, String codeId) {
        WXAPIFactory.createWXAPI(context, null).openWXApp();
    }

    // A null part is left out.
    public static String buildMessage(String errMsg, String errCode, String data) {
        try {
            return new JSONObject().put("errMsg", errMsg).put("errCode", errCode).put("data", data).toString();
        } catch (JSONException e) {
            return errMsg;
        }
    }
}
