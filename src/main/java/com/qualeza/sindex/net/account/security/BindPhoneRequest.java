/*
 * Binds a phone number to the account with a PUT to /api/my/phone, sending the phone number and
 * the verification code. Both are sent as given, and neither is checked for null or empty values
 * here.
 */
package com.qualeza.sindex.net.account.security;

import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;

public class BindPhoneRequest extends BaseRequest<Void> {
    private String phone;
    private String code;

    public BindPhoneRequest(String phone, String code) {
        this.phone = phone;
        this.code = code;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/my/phone";
        params.method = RequestMethod.PUT;
        params.put("phone", phone);
        params.put("code", code);
    }
}
