/*
 * Stand-in for Mob ShareSDK's PlatformDb: the signed-in account of a Platform (empty until a sign-in answers).
 */
package cn.sharesdk.framework;

public class PlatformDb {
    String token;
    String userId;
    String userName;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Gender and icon are fixed at null and expiry at 0, unlike ShareSDK's stored account values.
     */
    public String getUserGender() {
        return null;
    }

    public String getUserIcon() {
        return null;
    }

    public long getExpiresTime() {
        return 0;
    }
}
