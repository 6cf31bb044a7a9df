/*
 * Stand-in for Mob ShareSDK's ShareSDK entry point, which no registry here serves. The share and sign-in services
 * cannot be had: a sign-in fails unless a test has set the account it answers with.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    static String testUserId;
    static String testUserName;
    static String testToken;

    /**
     * Does nothing, unlike ShareSDK, which sets up its platforms here.
     */
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }

    /** For tests only: the account a sign-in answers with; a null token makes sign-ins fail again. */
    public static void setTestAccount(String userId, String userName, String token) {
        testUserId = userId;
        testUserName = userName;
        testToken = token;
    }
}
