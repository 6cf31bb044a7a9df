/*
 * Reads app and device facts from platform services and turns a missing value or a refused
 * permission into an empty string rather than a null or an exception.
 */
package com.qualeza.sindex.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device facts for display; a value the system does not give is "".
 */
public class DeviceUtils {

    /**
     * The bare versionName, e.g. "3.3.12" (AppUtils.getAppVersionName adds a "V").
     */
    public static String getAppVersionName(Context context) {
        try {
            // Asks the package manager about this app's own package; the NameNotFoundException
            // branch exists because the call declares that exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getBluetoothName(Context context) {
        // Reads the secure setting bluetooth_name; when the setting is absent the null becomes an
        // empty string.
        String name = Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
        return name != null ? name : "";
    }

    public static String getOsBrand(Context context) {
        return "Android";
    }

    /**
     * Needs READ_PHONE_STATE, and from Android 10 on the system gives it to no ordinary app.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Only a SecurityException, thrown when the permission is missing, is caught; a null
            // ID also gives an empty string.
            String imei = manager.getDeviceId();
            return imei != null ? imei : "";
        } catch (SecurityException e) {
            return "";
        }
    }
}
