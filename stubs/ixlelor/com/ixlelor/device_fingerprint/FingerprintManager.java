/*
 * Stand-in for the installment-pay SDK's device-fingerprint service (the vendor's, missing here): nothing is
 * collected or sent; the check passes so the pay request goes on to the vendor's servers, which refuse.
 */
package com.ixlelor.device_fingerprint;

import android.content.Context;

public class FingerprintManager {
    public static void collect(Context context, FingerprintCallback callback) {
        callback.onSuccess(false);
    }
}
