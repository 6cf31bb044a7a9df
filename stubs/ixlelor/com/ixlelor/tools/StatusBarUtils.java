/*
 * Stand-in for the installment-pay SDK's status-bar helper: only its title bar (out of this build) used the
 * metrics, so there is nothing to set up.
 */
package com.ixlelor.tools;

import android.content.Context;

public class StatusBarUtils {
    public static void init(Context context) {
    }
}
