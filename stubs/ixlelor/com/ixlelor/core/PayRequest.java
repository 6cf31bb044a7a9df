/*
 * Stand-in for the installment-pay SDK's pay request (the vendor's billing, missing here; a payment never succeeds):
 * the attach that the host's server gave for one payment.
 */
package com.ixlelor.core;

import org.json.JSONObject;

public class PayRequest {
    private final JSONObject attach;

    public PayRequest(JSONObject attach) {
        this.attach = attach;
    }

    public JSONObject getAttach() {
        return attach;
    }

    // The host gives no redirect: the result comes back through PayCallback.
    public String getRedirectUrl() {
        return null;
    }
}
