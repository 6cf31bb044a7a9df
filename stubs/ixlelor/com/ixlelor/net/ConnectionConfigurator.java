/*
 * Stand-in for the installment-pay SDK's connection (TLS) settings. No vendor server is reached (see ServerUrls),
 * so there is nothing to set up.
 */
package com.ixlelor.net;

import java.net.HttpURLConnection;

public class ConnectionConfigurator {
    private static final ConnectionConfigurator instance = new ConnectionConfigurator();

    public static ConnectionConfigurator getInstance() {
        return instance;
    }

    public static void setSslOverride(boolean override) {
    }

    public void configure(HttpURLConnection connection) {
    }
}
