/*
 * Resets a password with a PUT to /api/users/reset_password, sending the phone, code and new
 * password unmodified. It pairs with SendResetPasswordCodeRequest, which takes the same phone.
 * This class only forwards the three values and checks none of them.
 */
package com.qualeza.sindex.net.account.security;

import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;

public class ResetPasswordRequest extends BaseRequest<Void> {
    private String phone;
    private String code;
    private String password;

    public ResetPasswordRequest(String phone, String code, String password) {
        this.phone = phone;
        this.code = code;
        this.password = password;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/users/reset_password";
        params.method = RequestMethod.PUT;
        params.put("phone", phone);
        params.put("code", code);
        params.put("password", password);

    }
}
