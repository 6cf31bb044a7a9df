/*
 * Stand-in for the UMS pay SDK's result callback (billing, missing here; a payment never succeeds here).
 */
package com.chinaums.pppay.wxpay;

public interface PayCallback {
    void onResult(String resultCode, String resultMsg);
}
