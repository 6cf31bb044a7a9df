/*
 * Stand-in for the installment-pay SDK's bridge to the vendor's own app, which is not on this machine: no URL is
 * handed to it, so payments use the SDK's web pay screen.
 */
package com.ixlelor.bridge;

public class BridgeManager {
    public static boolean canHandle(String url) {
        return false;
    }

    public static boolean isAvailable() {
        return false;
    }

    public static boolean open(BridgeRequest request) {
        return false;
    }
}
