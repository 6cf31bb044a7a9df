/*
 * Stand-in for the installment-pay SDK's pay result (the vendor's billing, missing here; a payment never succeeds):
 * until a result is set, the payment has not succeeded.
 */
package com.ixlelor.core;

import org.json.JSONObject;

public class PayResult {
    private int code = -1;
    private String info = "";
    private JSONObject msg;

    public void setResult(int code, String info, JSONObject msg) {
        this.code = code;
        this.info = info;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    @Override
    public String toString() {
        return "PayResult{code=" + code + ", info=" + info + ", msg=" + msg + '}';
    }
}
