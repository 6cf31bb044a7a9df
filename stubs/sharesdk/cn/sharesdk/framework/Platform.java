/*
 * Stand-in for Mob ShareSDK's Platform (one sharing/sign-in platform such as WeChat or Weibo). The sign-in service
 * cannot be had: showUser reports an error to the listener unless a test has set an account through
 * ShareSDK.setTestAccount, which it then answers with.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    private static final int ACTION_USER_INFOR = 8;

    private final String name;
    private PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Answers on the caller's thread before showUser returns, and the map holds only "unionid";
     * ShareSDK answers on a worker thread with the full user profile.
     */
    public void showUser(String account) {
        if (ShareSDK.testToken == null) {
            listener.onError(this, ACTION_USER_INFOR, new IllegalStateException(name + " sign-in is not available"));
            return;
        }
        db.userId = ShareSDK.testUserId;
        db.userName = ShareSDK.testUserName;
        db.token = ShareSDK.testToken;
        HashMap<String, Object> res = new HashMap<>();
        res.put("unionid", db.userId);
        listener.onComplete(this, ACTION_USER_INFOR, res);
    }

    public void removeAccount() {
        db = new PlatformDb();
    }
}
