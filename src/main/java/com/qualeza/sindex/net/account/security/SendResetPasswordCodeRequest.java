/*
 * Asks for a password-reset code with a POST to the v2 send endpoint. The request carries the
 * phone plus a token that AppUtils.hmacSha256 derives from that phone, so both values come from
 * one input.
 */
package com.qualeza.sindex.net.account.security;

import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;
import com.qualeza.sindex.utils.AppUtils;

public class SendResetPasswordCodeRequest extends BaseRequest<Void> {
    private String phone;

    public SendResetPasswordCodeRequest(String phone) {
        this.phone = phone;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/users/v2_send_reset_password_code";
        params.method = RequestMethod.POST;
        params.put("phone", phone);
        params.put("token", AppUtils.hmacSha256(phone));
    }
}
