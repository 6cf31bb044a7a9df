/*
 * Stand-in for the installment-pay SDK's risk-data reporting (for the vendor's servers, which refuse): the servers
 * ask for no data type, so nothing is collected and nothing leaves this machine.
 */
package com.ixlelor.risk_manage.newanti;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class AntiDataManager {
    public static List<Integer> getServerDataTypes(int sceneType) {
        return Collections.emptyList();
    }

    // No data type is known to need a permission here.
    public static List<String> getMissingTypes(Activity activity, List<Integer> dataTypes) {
        return Collections.emptyList();
    }

    public static void report(Activity activity, List<String> permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), requestCode);
    }

    public static void handlePermissions(String[] permissions, int[] grantResults, List<Integer> dataTypes) {
    }

    public static void reportData(int sceneType, int stepType, List<Integer> dataTypes, JSONObject actionInfo) {
    }
}
