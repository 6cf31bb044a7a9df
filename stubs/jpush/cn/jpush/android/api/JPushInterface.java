/*
 * Stand-in for JPush's JPushInterface (cn.jiguang.sdk:jpush), which no registry here serves. The push service cannot
 * be had: nothing is registered and nothing leaves the machine; a push arrives only as an intent sent to the
 * app's receivers.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setSmartPushEnable(Context context, boolean enable) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /**
     * The callback is never called here, whereas JPush reports the outcome of the operation to it.
     */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
    }

    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
    }
}
