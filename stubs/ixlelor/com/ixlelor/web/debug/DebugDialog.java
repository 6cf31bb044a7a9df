/*
 * Stand-in for the installment-pay SDK's on-screen debug log (the vendor's SDK, missing here): writes to the debug
 * log in debug mode.
 */
package com.ixlelor.web.debug;

import com.ixlelor.base.AppLogger;
import com.ixlelor.core.FqlPaySDK;

public class DebugDialog {
    private static final DebugDialog instance = new DebugDialog();

    public static DebugDialog getInstance() {
        return instance;
    }

    public void log(String title, String message) {
        if (FqlPaySDK.isDebug()) {
            AppLogger.debug(title, message);
        }
    }
}
