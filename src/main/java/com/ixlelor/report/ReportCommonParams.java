package com.ixlelor.report;

import android.content.Context;
import android.os.Build;

import com.ixlelor.base.ConfigStore;
import com.ixlelor.base.UserManager;
import com.ixlelor.core.FqlPaySDK;
import com.ixlelor.error.ErrorReporter;
import com.ixlelor.net.NetworkUtils;
import com.ixlelor.tools.ChannelUtils;
import com.ixlelor.tools.DeviceInfoUtils;

import org.json.JSONObject;

/**
 * Builds the shared "public" block of every upload and returns the same cached JSONObject on each
 * call, so earlier callers also see later refreshes.
 */
public class ReportCommonParams {
    private static JSONObject cachedParams;

    /**
     * The first call fills every field. Later calls refresh only the values that can change during
     * a session: clue_id, user ids, the empty placeholders, net_type and wifi_ssid. synchronized
     * because the cached object is changed in place.
     */
    public static synchronized JSONObject getPublicParams() {
        try {
            Context context = FqlPaySDK.getContext();

            if (cachedParams == null) {
                cachedParams = new JSONObject();

                cachedParams.put("device_root", ChannelUtils.isRooted() ? 1 : 0);
                cachedParams.put("device_system", "Android");
                cachedParams.put("clue_id", DeviceInfoUtils.getClueId());
                cachedParams.put("device_system_version", Build.VERSION.RELEASE);
                cachedParams.put("device_model", Build.MODEL);
                cachedParams.put("device_brand", Build.BRAND);
                cachedParams.put("app_id", context.getPackageName());
                cachedParams.put("platform", context.getPackageName());
                cachedParams.put("user_id", UserManager.getInstance().getUserId());
                cachedParams.put("uid", UserManager.getInstance().getUserId());
                cachedParams.put("app_version", FqlPaySDK.getAppVersionName());
                cachedParams.put("app_channel", FqlPaySDK.getBizId());
                cachedParams.put("longitude", "");
                cachedParams.put("latitude", "");
                cachedParams.put("fs_channel", "");
                cachedParams.put("sdk_version", FqlPaySDK.getSDKVersionName());
                cachedParams.put("mac_id", ChannelUtils.getMacAddress(context));
                cachedParams.put("imei", ConfigStore.getInstance().getStoreImei());
                cachedParams.put("local_tel", DeviceInfoUtils.getPhoneNumber(context));
                cachedParams.put("carrier_name", NetworkUtils.getCarrierName(context));

                int[] displayMetrics = DeviceInfoUtils.getScreenSize(context);
                // Joins the first two array elements with "*", e.g. {1080, 2340} gives
                // "1080*2340".
                cachedParams.put("screen_size", displayMetrics[0] + "*" + displayMetrics[1]);

                String netType = NetworkUtils.getNetType(context);
                cachedParams.put("net_type", netType);
                // The SSID is read only on wifi; any other net type sends an empty string.
                if (!"wifi".equalsIgnoreCase(netType)) {
                    cachedParams.put("wifi_ssid", "");
                } else {
                    cachedParams.put("wifi_ssid", NetworkUtils.getWifiSsid(context));
                }
            } else {
                cachedParams.put("clue_id", DeviceInfoUtils.getClueId());
                cachedParams.put("fs_channel", "");
                cachedParams.put("longitude", "");
                cachedParams.put("latitude", "");
                cachedParams.put("user_id", UserManager.getInstance().getUserId());
                cachedParams.put("uid", UserManager.getInstance().getUserId());

                String netType = NetworkUtils.getNetType(context);
                cachedParams.put("net_type", netType);

                if (!"wifi".equalsIgnoreCase(netType)) {
                    cachedParams.put("wifi_ssid", "");
                } else {
                    cachedParams.put("wifi_ssid", NetworkUtils.getWifiSsid(context));
                }
            }
        } catch (Exception e) {
            // If the first build throws midway, the partly filled object stays cached, and later
            // calls take the refresh branch, which never adds the missing device fields.
            ErrorReporter.report(90170001, e, 17);
        }

        return cachedParams;
    }
}
