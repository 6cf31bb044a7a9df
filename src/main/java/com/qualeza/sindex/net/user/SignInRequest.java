/*
 * Signs a user in by POSTing credentials nested under user[...] keys to a .json path outside /api,
 * and parses the reply into LoginRsp.
 */
package com.qualeza.sindex.net.user;

import com.qualeza.sindex.model.user.LoginRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;

public class SignInRequest extends BaseRequest<LoginRsp> {
    private String emailOrName;
    private String password;
    /**
     * Provider and token go with the name and password; all four keys are put unconditionally,
     * whether or not a third-party provider is used.
     */
    private String provider;
    private String token;

    public SignInRequest(String emailOrName, String password, String provider, String token) {
        this.emailOrName = emailOrName;
        this.password = password;
        this.provider = provider;
        this.token = token;
    }

    @Override
    public void fillParams(RequestParams params) {
        params.url = "/users/sign_in.json";
        params.method = RequestMethod.POST;
        params.put("user[email_or_name]", emailOrName);
        params.put("user[password]", password);
        params.put("user[provider]", provider);
        params.put("user[token]", token);
    }
}
