/*
 * Reports whether the active network is Wi-Fi, some other type or absent, using the connectivity
 * service from AppContext.
 */
package com.peltatec.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.peltatec.base.app.AppContext;

public class NetUtil {

    public enum NetType {
        NULL, WIFI, MOBILE
    }

    /**
     * NULL when no network is connected.
     */
    public static NetType getNetType() {
        ConnectivityManager manager = (ConnectivityManager) AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetType.NULL;
        }
        // Any connected type other than Wi-Fi, such as Ethernet, counts as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetType.WIFI : NetType.MOBILE;
    }
}
