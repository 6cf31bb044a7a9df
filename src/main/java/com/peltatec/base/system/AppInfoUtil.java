/*
 * Reads the installed app's versionCode from the package manager.
 */
package com.peltatec.base.system;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfoUtil {

    /**
     * The app's versionCode, or 0 if the package is not found.
     */
    public static int getAppVersion(Context context) {
        try {
            // Flags 0 asks only for the basic package info, which includes versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
