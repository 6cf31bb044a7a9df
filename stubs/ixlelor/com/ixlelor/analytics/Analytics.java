/*
 * Stand-in for the installment-pay SDK's web-page analytics (the vendor's analytics servers, which refuse): events
 * go to the debug log only; nothing leaves this machine.
 */
package com.ixlelor.analytics;

import com.ixlelor.base.AppLogger;

import java.util.LinkedHashMap;

public class Analytics {
    public static void trackEvent(String event, LinkedHashMap<String, String> properties) {
        AppLogger.debug("FqlPaySDK-Analytics", event + " " + properties);
    }
}
