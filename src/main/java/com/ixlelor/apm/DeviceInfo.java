/*
 * Builds one shared JSON object describing the device, the app build, channel, location, user and
 * screen, and hands that same instance to every caller. The first call fills every field; later
 * calls only refresh longitude, latitude and uid, so the other values stay as first read. The
 * synchronized accessor serializes both the build and the refresh.
 */
package com.ixlelor.apm;

import com.ixlelor.core.FqlPaySDK;
import com.ixlelor.net.DeviceUtils;
import com.ixlelor.net.NetConfig;
import com.ixlelor.risk_manage.report.ExceptionReporter;
import com.ixlelor.tools.ChannelUtils;

import org.json.JSONObject;

/**
 * 获取设备信息
 */

class DeviceInfo {
    /**
     * Lazily created cache that is never replaced once assigned, so if a put throws partway
     * through the first build, the partly filled object is kept and later calls only refresh it.
     */
    private static JSONObject DeviceInfo = null;
    static synchronized JSONObject getDeviceInfo(){
        try {
            if (DeviceInfo == null) {
                DeviceInfo = new JSONObject();
                DeviceInfo.put("device_root", ChannelUtils.isRooted() ? 1 : 0);
                DeviceInfo.put("device_system","Android");
                DeviceInfo.put("device_system_version",android.os.Build.VERSION.RELEASE);
                DeviceInfo.put("device_model",android.os.Build.MODEL);
                DeviceInfo.put("device_brand",android.os.Build.BRAND);
                DeviceInfo.put("app_version",FqlPaySDK.getSDKVersionName());
                DeviceInfo.put("app_channel",NetConfig.getChannelId());
                DeviceInfo.put("longitude",NetConfig.getLongitude());
                DeviceInfo.put("latitude",NetConfig.getLatitude());
                DeviceInfo.put("mac_id",ChannelUtils.getMacAddress(NetConfig.getContext()));
                DeviceInfo.put("carrier_name",NetConfig.getSimInfo());
                int[] screenSize = DeviceUtils.getScreenSize(NetConfig.getContext());
                // Joins the two array values with a star, e.g. 1080 and 2340 give "1080*2340".
                DeviceInfo.put("screen_size",screenSize[0]+"*"+screenSize[1]);
                DeviceInfo.put("uid",NetConfig.getUserId());
                DeviceInfo.put("app_id", "com.example.paysdk.android");
                DeviceInfo.put("sdk_version", FqlPaySDK.getSDKVersionName());
                return DeviceInfo;
            }else {
                DeviceInfo.put("longitude",NetConfig.getLongitude());
                DeviceInfo.put("latitude",NetConfig.getLatitude());
                DeviceInfo.put("uid",NetConfig.getUserId());
            }
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
        return DeviceInfo;
    }
}
