package com.ixlelor.risk_manage;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.ixlelor.errorreport.ErrorCollector;

public class DeviceUtils {

    /**
     * Puts the brand in front unless the model already contains it, ignoring case. Brand "Acme"
     * with model "X1" gives "Acme X1", while model "Acme X1" is returned unchanged. An empty brand
     * or model returns the model alone.
     */
    public static String getDeviceName() {
        String model = android.os.Build.MODEL;
        String manufacturer = android.os.Build.BRAND;
        if (!TextUtils.isEmpty(model) && !TextUtils.isEmpty(manufacturer)) {
            if (model.toLowerCase().contains(manufacturer.toLowerCase())) {
                return model;
            }
            return manufacturer + " " + model;
        }
        return model;
    }

    public static void reportError(Throwable e) {
        ErrorCollector.getInstance().logError(90002400, e, 0);
    }

    public static String getLanguage(Context mContext) {
        Resources resources = mContext.getResources();
        // Returns only the language code, with no region.
        return resources.getConfiguration().locale.getLanguage();
    }
}
