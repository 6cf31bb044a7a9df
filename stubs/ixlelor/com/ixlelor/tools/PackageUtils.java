/*
 * Stand-in for the installment-pay SDK's check for the vendor's own app, which is not on this machine.
 */
package com.ixlelor.tools;

import android.content.Context;

public class PackageUtils {
    public static boolean isAppInstalled(Context context) {
        return false;
    }
}
