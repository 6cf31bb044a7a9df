/*
 * Stand-in for the installment-pay SDK's server addresses. The vendor's servers cannot be had, so there is no
 * address: a request to them fails before any connection is made, and nothing leaves this machine.
 */
package com.ixlelor.net.core;

import com.ixlelor.core.FqlPaySDK;

public class ServerUrls {
    public static String getUrl(int env) {
        return "";
    }

    public static String getDefaultUrl() {
        return "";
    }

    public static String getServerUrl(int type) {
        return "";
    }

    public static String getUserAgent() {
        return FqlPaySDK.appendSdkParams(System.getProperty("http.agent"));
    }
}
