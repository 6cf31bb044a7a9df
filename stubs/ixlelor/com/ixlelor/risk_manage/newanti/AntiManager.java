/*
 * Stand-in for the installment-pay SDK's anti-tamper check (the vendor's, missing here): nothing is checked or
 * sent; the check passes so the pay request goes on to the vendor's servers, which refuse.
 */
package com.ixlelor.risk_manage.newanti;

public class AntiManager {
    public static void init(AntiCallback callback, boolean force) {
        callback.onSuccess(false);
    }
}
