/*
 * Stand-in for the installment-pay SDK's device-fingerprint callback (see FingerprintManager).
 */
package com.ixlelor.device_fingerprint;

public interface FingerprintCallback {
    void onSuccess(boolean isNew);

    void onFailed(String errmsg);
}
