/*
 * Stand-in for the installment-pay SDK's pay callback (the vendor's billing, missing here; a payment never succeeds).
 */
package com.ixlelor.core;

public interface PayCallback {
    void onPayResult(PayResult result);

    void onOpenSuccess();
}
