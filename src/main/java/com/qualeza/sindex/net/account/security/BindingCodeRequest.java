/*
 * Requests a binding code for a phone number with a POST to /api/my/binding_code. Besides the
 * phone, it sends a token that AppUtils.translateCode computes from that same phone, so both
 * values come from one input.
 */
package com.qualeza.sindex.net.account.security;

import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;
import com.qualeza.sindex.utils.AppUtils;

public class BindingCodeRequest extends BaseRequest<Void> {
    private String phone;

    public BindingCodeRequest(String phone) {
        this.phone = phone;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/my/binding_code";
        params.method = RequestMethod.POST;
        params.put("phone", phone);
        params.put("token", AppUtils.translateCode(phone));
    }
}
