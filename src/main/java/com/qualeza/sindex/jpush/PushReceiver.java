/*
 * Handles broadcasts from the JPush SDK: it logs every one with all its extras, and when a
 * notification is tapped it sends the user to a screen. onReceive branches on the intent action
 * string. Only the notification-opened branch starts an activity; every other branch just logs.
 * For a tap, the EXTRA payload is parsed as JSON for resource_type, resource_id and url, and the
 * type decides between WebActivity and FrameActivity. formatExtras builds the log text.
 */
package com.qualeza.sindex.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.qualeza.sindex.biz.WebActivity;
import com.qualeza.sindex.biz.frame.FrameActivity;
import com.qualeza.sindex.utils.AppUtils;
import com.peltatec.base.log.LogUtil;

import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Runs before the action check, so every broadcast has its extras logged, including ones
        // no branch handles.
        LogUtil.log(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + formatExtras(bundle));

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            LogUtil.log(TAG, "[MyReceiver] 接收Registration Id : " + regId);

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            LogUtil.log(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            LogUtil.log(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            LogUtil.log(TAG, "[MyReceiver] 用户点击打开了通知");

            // The payload sent with the push. The routing below depends on it.
            String extern = bundle.getString("cn.jpush.android.EXTRA");
            LogUtil.log(">>>>>>>>>>>>>>>>>>>>>>data:" + extern);
            // 解析失败时按原始内容匹配
            String resource_type = extern != null ? extern : "";
            String url = "";
            int target_id = 0;
            // Defaults are kept when the payload is absent or empty, or when new JSONObject throws
            // before any field is read.
            if (extern != null && !"".equals(extern)) {
                try {
                    JSONObject json = new JSONObject(extern);
                    resource_type = AppUtils.getStringSafe(json, "resource_type");
                    target_id = AppUtils.getIntSafe(json, "resource_id");
                    url = AppUtils.getStringSafe(json, "url");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // "Url" opens WebActivity with only url and fromJpush. It returns early so the
            // FrameActivity path below never runs, and the push bundle is not attached.
            if (resource_type.equals("Url")) {
                Intent jumpIntent = new Intent(context, WebActivity.class);
                jumpIntent.putExtra("url", url);
                jumpIntent.putExtra("fromJpush", true);
                // A receiver's context is not an Activity, so Android needs NEW_TASK to start one
                // from here.
                jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(jumpIntent);
                return;
            }
            // Default target. Unknown or missing types open FrameActivity with no routing extras
            // other than the copied bundle.
            Intent jumpIntent = new Intent(context, FrameActivity.class);
            // Only these three types pass the parsed type and id on to FrameActivity.
            if (resource_type.equals("UserWithdraw") || resource_type.equals("ShoeOrder") || resource_type.equals("ShoeSku")) {

                jumpIntent.putExtra("resource_type", resource_type);
                jumpIntent.putExtra("resource_id", target_id);
            } else if (resource_type.equals("PolicyChanged")) {
                // Points the same intent at WebActivity with a fixed policy page and title, so it
                // still gets the bundle and flag below.
                jumpIntent.setClass(context, WebActivity.class);
                jumpIntent.putExtra("url", "https://www.sneakerstore.example/static/privacyPolicy.html?type=index");
                jumpIntent.putExtra("title", "隐私政策");

            }
            // Copies the raw push extras onto both the FrameActivity and PolicyChanged intents.
            jumpIntent.putExtras(bundle);
            jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(jumpIntent);


        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            LogUtil.log(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // Missing flag reads as false.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            LogUtil.log(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 拼接所有的 intent extra 数据
    private static String formatExtras(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // The notification id and connection flag are stored as int and boolean, so they are read
        // with typed getters. Bundle.getString on them would give null instead of the value.
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }


}
