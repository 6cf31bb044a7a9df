/*
 * Stand-in for the installment-pay SDK's denied-permission handling (the vendor's SDK, missing here): tells the user
 * and opens the app's system settings.
 */
package com.ixlelor.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

public class CustomPermissionException {
    public static void gotoSystemSetting(Activity activity, String tip) {
        Toast.makeText(activity, tip, Toast.LENGTH_LONG).show();
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
