/*
 * Starts a WeChat payment from a PayRequest, either by launching a WeChat mini program or by
 * opening WeChat with a code cut from a QR URL. getInstance builds one shared manager, and the
 * Context from its first call is kept in a static field that launchMiniProgram later uses for the
 * WeChat API and the install check. Type "01" requests read appid, miniuser and minipath from the
 * request's JSON and send a launch request whose page path carries the whole URL-encoded JSON.
 * Type "02" requests take the last segment of qrCode. A callback registered through setCallback
 * receives "1003" when WeChat is not installed.
 */
package com.chinaums.pppay.wxpay;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySdkManager {
    /**
     * Set only by the constructor, so a Context passed to later getInstance calls is never stored.
     */
    private static Context context;
    private static PaySdkManager instance;
    private static Object lock = new Object();
    private PayCallback callback;

    private PaySdkManager(Context context) {
        PaySdkManager.context = context;
        WXAPIFactory.createWXAPI(context, null);
        new PayEnvironment(context.getApplicationContext());
    }

    /**
     * The context argument is used only on the first call, when the instance is created; later
     * calls return the existing manager whatever they pass.
     */
    public static PaySdkManager getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PaySdkManager(context);
                }
            }
        }
        return instance;
    }

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    /**
     * Maps a result code to a message text. Codes that are not listed, and listed ones such as
     * "1001", "1003" or "005", give an empty string, so the "1003" result sent from
     * launchMiniProgram carries an empty message.
     */
    public static String getMessageByCode(String code) {
        return "0000".equals(code) ? "支付请求发送成功，商户订单是否成功支付应该以商户后台收到支付结果" : "9999".equals(code) ? "其他支付错误" : "1001".equals(code) ? "" : "1003".equals(code) ? "" : "2001".equals(code) ? "订单处理中，支付结果未知(有可能已经支付成功)，请通过后台接口查询订单状态" : "2002".equals(code) ? "" : "2003".equals(code) ? "" : "005".equals(code) ? "" : "1000".equals(code) ? "用户取消支付" : "1002".equals(code) ? "" : "006".equals(code) ? "" : "007".equals(code) ? "被屏蔽所有操作，可能由于签名不正确或无权限" : "";
    }

    /**
     * Returns "" and logs for null or empty input, and also when encoding throws. The bytes from
     * the platform default charset are decoded again as UTF-8 before URL encoding, so "{" becomes
     * "%7B" and a space becomes "+".
     */
    String urlEncode(String value) {
        if (TextUtils.isEmpty(value)) {
            Log.e("SdkManager", "URLEncoded Empty error:" + value);
            return "";
        }
        try {
            return URLEncoder.encode(new String(value.getBytes(), "UTF-8"), "UTF-8");
        } catch (Exception e) {
            Log.e("SdkManager", "URLEncoded error:" + value, e);
            return "";
        }
    }

    /**
     * Returns without sending anything when the data is not valid JSON, when the type is neither
     * "01" nor "02", or when a "02" request has no qrCode.
     */
    public void launchMiniProgram(PayRequest payRequest) {
        JSONObject json;
        String path;
        String appId = "";
        // Both start empty; userName stays empty unless the JSON has a non-empty miniuser.
        String userName = appId;
        try {
            json = new JSONObject(payRequest.data);
            if (!payRequest.type.equals("01")) {
                if (!"02".equals(payRequest.type)) {
                    return;
                }
                // For a qrCode of "a/b/ABC" the split gives ["a", "b", "ABC"], and "ABC" is passed
                // to openWeChat.
                String[] parts = json.getString("qrCode").split("/");
                if (PayUtils.isWeChatInstalled(context)) {
                    PayUtils.openWeChat(context, parts[parts.length - 1]);
                    return;
                } else if (callback != null) {
                    callback.onResult("1003", PayUtils.buildMessage(getMessageByCode("1003"), null, null));
                    return;
                } else {
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // The JSON parsed above is reused here. If getString throws, the miniuser and minipath
        // lines are skipped, so a minipath sent without an appid is ignored in favour of the
        // default page.
        try {
            appId = json.getString("appid");
            String miniUser = json.optString("miniuser");
            String miniPath = json.optString("minipath");
            if (!TextUtils.isEmpty(miniUser)) {
                userName = miniUser;
            }
            // A minipath of "pages/pay" gives "pages/pay?appPayRequest=", and the encoded data is
            // appended to it at launch.
            path = !TextUtils.isEmpty(miniPath) ? miniPath + "?appPayRequest=" : "pages/appPay/index?appPayRequest=";
        } catch (JSONException e) {
            // A missing appid still launches with the default page
            e.printStackTrace();
            path = "pages/appPay/index?appPayRequest=";
        }
        // The API is created with the appid from the request, or with "" when the request has no
        // appid.
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        String encodedData = urlEncode(payRequest.data);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        // The whole raw JSON of the request, not only selected fields, becomes the query value of
        // appPayRequest.
        req.path = path + encodedData;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }
}
