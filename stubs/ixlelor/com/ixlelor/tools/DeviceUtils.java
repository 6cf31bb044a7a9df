/*
 * Stand-in for the installment-pay SDK's device-id lookup (telephony): apps cannot read the IMEI, so there is none.
 */
package com.ixlelor.tools;

import android.content.Context;

public class DeviceUtils {
    public static String getImei(Context context) {
        return "";
    }
}
