/*
 * Stand-in for the installment-pay SDK's usage statistics (the vendor's analytics servers, which refuse): events go
 * to the debug log only; nothing leaves this machine.
 */
package com.ixlelor.stats;

import com.ixlelor.base.AppLogger;

import java.util.LinkedHashMap;

public class StatsTracker {
    public static void track(String event) {
        AppLogger.debug("FqlPaySDK-Stats", event);
    }

    public static void track(String event, LinkedHashMap<String, String> properties) {
        AppLogger.debug("FqlPaySDK-Stats", event + " " + properties);
    }
}
