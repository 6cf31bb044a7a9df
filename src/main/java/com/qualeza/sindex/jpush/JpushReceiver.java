/*
 * Handles JPush broadcasts by their action string. Every action is logged along with a dump of its
 * extras from bundleToString. Registration, custom-message, notification-received, rich-push and
 * connection events are only logged; handleCustomMessage is called for custom messages but has an
 * empty body. A tapped notification is the only event that starts a screen. Its JSON extra is
 * parsed into a resource type, id and url, and the type decides whether WebActivity or
 * FrameActivity opens and with which extras.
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
 * - 自定义广播接收器，这里主要是接收自定义消息、通知点击事件等
 */
public class JpushReceiver extends BroadcastReceiver {

    /**
     * Reads NOTIFICATION_ID as an int and CONNECTION_CHANGE as a boolean. Every other key is read
     * with getString, which gives null for values that are not strings.
     */
    private static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:").append(key).append(", value:").append(bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:").append(key).append(", value:").append(bundle.getBoolean(key));
            } else {
                sb.append("\nkey:").append(key).append(", value:").append(bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private void handleCustomMessage(Context context, Bundle bundle) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        LogUtil.log("JPush", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            LogUtil.log("JPush", "[MyReceiver] \u63a5\u6536Registration Id : " + regId);
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            LogUtil.log("JPush", "[MyReceiver] \u63a5\u6536\u5230\u63a8\u9001\u4e0b\u6765\u7684\u81ea\u5b9a\u4e49\u6d88\u606f: " + bundle.getString("cn.jpush.android.MESSAGE"));
            handleCustomMessage(context, bundle);
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            LogUtil.log("JPush", "[MyReceiver] \u63a5\u6536\u5230\u63a8\u9001\u4e0b\u6765\u7684\u901a\u77e5\u7684ID: " + notifactionId);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            LogUtil.log("JPush", "[MyReceiver] \u7528\u6237\u70b9\u51fb\u6253\u5f00\u4e86\u901a\u77e5");

            // resourceType starts as the raw extra string. If the JSON parse throws, it keeps that
            // raw value, and the type checks below compare against it.
            String data = bundle.getString("cn.jpush.android.EXTRA");
            LogUtil.log(">>>>>>>>>>>>>>>>>>>>>>data:" + data);
            String resourceType = data;
            int resourceId = 0;
            String url = "";
            if (data != null && !"".equals(data)) {
                try {
                    JSONObject object = new JSONObject(data);
                    resourceType = AppUtils.getStringSafe(object, "resource_type");
                    resourceId = AppUtils.getIntSafe(object, "resource_id");
                    url = AppUtils.getStringSafe(object, "url");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A "Url" type opens WebActivity with the parsed url and a fromJpush flag, then
            // returns without reaching the FrameActivity path.
            if ("Url".equals(resourceType)) {
                Intent i = new Intent(context, WebActivity.class);
                i.putExtra("url", url);
                i.putExtra("fromJpush", true);
                // NEW_TASK is needed because a broadcast receiver's context is not an activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                return;
            }
            //打开自定义的Activity
            Intent i = new Intent(context, FrameActivity.class);
            // These three types pass their type and id to FrameActivity. For example,
            // {"resource_type":"ShoeOrder","resource_id":12} gives extras resource_type
            // "ShoeOrder" and resource_id 12. Any other type opens FrameActivity without these two
            // extras.
            if ("UserWithdraw".equals(resourceType) || "ShoeOrder".equals(resourceType) || "ShoeSku".equals(resourceType)) {
                i.putExtra("resource_type", resourceType);
                i.putExtra("resource_id", resourceId);
            } else if ("PolicyChanged".equals(resourceType)) {
                // PolicyChanged reuses the same intent but switches its target to WebActivity,
                // pointing it at the bundled policy page.
                i.setClass(context, WebActivity.class);
                i.putExtra("url", "file:///android_asset/web/policy.html");
                i.putExtra("title", "\u9690\u79c1\u653f\u7b56");
            }
            // All push extras are copied onto the intent for every branch that reaches this line.
            i.putExtras(bundle);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);

        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            LogUtil.log("JPush", "[MyReceiver] \u7528\u6237\u6536\u5230\u5230RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // Read straight from the intent with false as the default, so a missing extra is
            // logged as disconnected.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w("JPush", "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            LogUtil.log("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

}
