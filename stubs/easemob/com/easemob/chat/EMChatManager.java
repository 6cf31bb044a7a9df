/*
 * Stand-in for the Easemob 2.x chat SDK's EMChatManager, which no registry here serves. The chat service cannot be
 * had: a login reports an error, and nothing leaves the machine.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

public class EMChatManager {
    private static final int ERROR_SERVICE_UNAVAILABLE = -1;
    private static final EMChatManager instance = new EMChatManager();

    public static EMChatManager getInstance() {
        return instance;
    }

    public void login(String userName, String password, EMCallBack callback) {
        // Calls back synchronously on the caller's thread, unlike the SDK's asynchronous login.
        callback.onError(ERROR_SERVICE_UNAVAILABLE, "chat service is not available");
    }

    public void loadAllConversations() {
    }

    public void logout(boolean unbindDeviceToken) {
    }
}
