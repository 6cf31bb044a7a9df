/*
 * Stand-in for the installment-pay SDK's monitoring config (fetched from the vendor's servers, which refuse): there
 * is nothing to load.
 */
package com.ixlelor.apm;

public class ConfigManager {
    public static void init() {
    }
}
