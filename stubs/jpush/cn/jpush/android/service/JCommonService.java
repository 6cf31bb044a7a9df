/*
 * Stand-in for JPush's JCommonService (cn.jiguang.sdk:jcore), the service the app extends to host the push
 * connection. The push service cannot be had: the stand-in keeps no connection and cannot be bound.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
