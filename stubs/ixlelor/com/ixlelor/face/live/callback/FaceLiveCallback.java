/*
 * Stand-in for the installment-pay SDK's face-liveness callback (see FaceLiveManager).
 */
package com.ixlelor.face.live.callback;

public interface FaceLiveCallback {
    void onStart(String msg);

    void onError(String mode, int errorNum, String errorMsg);

    void onSuccess(String msg, String flowNo);
}
