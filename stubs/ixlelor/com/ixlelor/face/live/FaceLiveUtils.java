/*
 * Stand-in for the installment-pay SDK's face-liveness setup and messages (see FaceLiveManager): nothing to set up;
 * the message is the one the check gave.
 */
package com.ixlelor.face.live;

public class FaceLiveUtils {
    public static void init() {
    }

    public static String getErrorMessage(int errorCode, String errorMsg) {
        return errorMsg;
    }
}
