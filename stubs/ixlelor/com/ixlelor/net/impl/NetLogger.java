/*
 * Stand-in for the installment-pay SDK's network log hook (its network layer talks to the vendor's servers, which
 * refuse).
 */
package com.ixlelor.net.impl;

public interface NetLogger {
    void onEvent(int code, String message, int type);

    void onVerbose(String tag, String message);

    void onInfo(String tag, String message);

    void onDebug(String tag, String message);
}
