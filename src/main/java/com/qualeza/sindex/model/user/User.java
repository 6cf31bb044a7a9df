/*
 * Keeps the signed-in user's record, loaded once from DBCache into a static field, and drives the
 * login lifecycle around it. autoLogin replays a sign-in with the stored credentials, copies the
 * returned profile into the record and calls initAfterLogin. initAfterLogin sets the push alias
 * and tags, fetches collected SKU ids, and registers and then connects the chat account. logout
 * clears the flag and password locally before telling the server, and needLogin gates screens
 * behind LoginActivity.
 */
package com.qualeza.sindex.model.user;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.qualeza.sindex.biz.personal.user.LoginActivity;
import com.qualeza.sindex.db.DBCache;
import com.qualeza.sindex.model.SyncDataRsp;
import com.qualeza.sindex.net.ApiResponse;
import com.qualeza.sindex.net.CachePolicy;
import com.qualeza.sindex.net.DataFrom;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCallback;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.api.RegisterEasemobRequest;
import com.qualeza.sindex.net.user.SignInRequest;
import com.qualeza.sindex.net.user.SignOutRequest;
import com.qualeza.sindex.net.user.SyncDataRequest;
import com.qualeza.sindex.utils.AppUtils;
import com.qualeza.sindex.utils.DialogUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 用户
 */
public class User {

    public int _id;

    public String userId;
    /**
     * 1 means logged in and anything else means logged out; autoLogin and isLogin test for exactly
     * 1.
     */
    public int isLogin;
    public String name;
    public String password;
    public String avatorUrl;
    public String description;
    public String phone;
    public String provider;
    public String token;

    /**
     * Replaced as a whole by synUserData after each successful sync; starts empty.
     */
    public static List<Integer> mCollectSkuIds = new ArrayList<>();

    /**
     * 如果用户已经登陆则自动登陆
     */
    public static void autoLogin(final Context context) {
        final User user = User.current();
        if (user.isLogin == 1) {
            NetClient.requestNet(new ResultCallback() {
                @Override
                public void onResult(int errorCode, ApiResponse rsp, DataFrom from) {
                    User user = User.current();
                    if (errorCode == ResultCode.SUCCESS && rsp.success) {
                        try {
                            // parseBody's unchecked cast surfaces here, so a body of another type
                            // is caught as ClassCastException and counts as a failed login.
                            LoginRsp data = rsp.parseBody(SignInRequest.class);
                            if (data != null && data.user != null) {
                                user.isLogin = 1;
                                user.userId = data.user.id + "";
                                user.name = data.user.nick_name;
                                user.avatorUrl = data.user.avator_url;
                                user.phone = data.user.phone;
                                user.save();
                                User.initAfterLogin(context);
                                // Returns early so the code below, which marks the user logged
                                // out, runs only on failure.
                                return;
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                    }
                    // Any error code, unsuccessful body, missing user or cast failure clears the
                    // login flag and saves it.
                    user.isLogin = 0;
                    user.save();
                }
            }, new SignInRequest(user.name, user.password, user.provider, user.token));
        }
    }

    /**
     * 连接环信的聊天服务器
     */
    private static void connectEaseServer() {
        // The chat account name is the app user id with the prefix appuser, and the same string is
        // the password; e.g. userId 42 logs in as appuser42.
        String userId = "appuser" + User.current().userId;
        com.blankj.utilcode.util.LogUtils.d(">>>>>>> " + userId);
        EMChatManager.getInstance().login(userId, userId, new EMCallBack() {//回调
            @Override
            public void onSuccess() {
                EMGroupManager.getInstance().loadAllGroups();
                EMChatManager.getInstance().loadAllConversations();
                com.blankj.utilcode.util.LogUtils.d(">>>>>>>登录聊天服务器成功！");
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                com.blankj.utilcode.util.LogUtils.d(">>>>>>>登录聊天服务器失败！" + message);
            }
        });
    }

    /**
     * Loads the user from DBCache on the first call only; later calls return the same object, so
     * field changes are shared until save() persists them.
     */
    public static User current() {
        if (currentUser == null) {
            currentUser = DBCache.instance.queryUser();
        }
        return currentUser;
    }

    /**
     * 登录后初始化：设置推送别名和标签，同步用户数据，注册环信
     */
    public static void initAfterLogin(Context context) {
        // A null context skips all initialisation, including the data sync and chat registration.
        if (context != null) {
            User user = User.current();
            Set<String> tags = new HashSet<String>();
            tags.add(AppUtils.getAppVersionName(context));
            JPushInterface.setAlias(context, user.userId, null);
            JPushInterface.setTags(context, tags, null);
            synUserData();
            registEase();
        }
    }

    public static boolean isLogin() {
        User user = current();
        return user.isLogin == 1;
    }

    public static void logout() {
        User user = current();
        user.isLogin = 0;
        // The password and flag are cleared and saved locally before the sign-out request is sent,
        // and that request's result is ignored.
        user.password = "";
        user.save();
        NetClient.request(new ResultCallback() {
            @Override
            public void onResult(int errorCode, ApiResponse rsp, DataFrom from) {

            }
        }, CachePolicy.ONLY_NET, new SignOutRequest());
    }

    private static User currentUser = null;

    public void save() {
        DBCache.instance.updateUser(this);
    }

    /**
     * Returns true when the user is not logged in, after showing a dialog whose button opens
     * LoginActivity; callers should stop on true.
     */
    public static boolean needLogin(Context context) {
        if (isLogin()) {
            return false;
        } else {
            DialogUtils.showAlertDialogWithListener(context, "请先登录用户账号!",
                    "好的", (dialog, which) -> {
                        dialog.dismiss();
                        context.startActivity(new Intent(context, LoginActivity.class));
                    });
            return true;
        }
    }

    // 获取收藏，用于判断点亮收藏
    public static void synUserData() {
        NetClient.requestNet(new ResultCallback() {

            @Override
            public void onResult(int errorCode, ApiResponse rsp, DataFrom from) {
                if (errorCode == ResultCode.SUCCESS && rsp.success) {
                    SyncDataRsp data = rsp.parseBody(SyncDataRequest.class);
                    // On success the list is replaced by the server's collection ids; on failure
                    // the previous list stays.
                    mCollectSkuIds = data.collection_sku_ids;
                }
            }
        }, new SyncDataRequest());
    }

    // 后台环信注册
    public static void registEase() {
        NetClient.requestNet(new ResultCallback() {
            @Override
            public void onResult(int errorCode, ApiResponse rsp, DataFrom from) {
                // The chat login starts only when the response body reports success.
                if (rsp.success) {
                    connectEaseServer();
                }
            }
        }, new RegisterEasemobRequest());
    }

}
