/*
 * Sends one withdrawal as a POST with the amount and the verification code from the user's phone,
 * under the keys amount and code.
 */
package com.qualeza.sindex.net.personal.withdraw;

import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;

/**
 * 提现到支付宝
 */
public class WithdrawRequest extends BaseRequest<Void> {
    private float amount;
    private String verifyCode;

    public WithdrawRequest(float amount, String verifyCode) {
        this.amount = amount;
        this.verifyCode = verifyCode;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/my/withdraws";
        params.method = RequestMethod.POST;
        // The float goes in as it is, so how it is written out is up to RequestParams.
        params.put("amount", amount);
        params.put("code", verifyCode);
    }
}
