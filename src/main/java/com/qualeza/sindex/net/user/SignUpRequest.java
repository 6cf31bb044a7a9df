/*
 * Registers a new account by POSTing phone, code, password and nickname, and parses the reply into
 * SignUpRsp.
 */
package com.qualeza.sindex.net.user;

import com.qualeza.sindex.model.user.SignUpRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;

public class SignUpRequest extends BaseRequest<SignUpRsp> {
    private String nickName;
    private String code;
    private String phone;
    private String password;

    /**
     * The arguments run phone, code, password, nickName, which is not the field declaration order.
     * Callers must follow the constructor order.
     */
    public SignUpRequest(String phone, String code, String password, String nickName) {
        this.nickName = nickName;
        this.code = code;
        this.phone = phone;
        this.password = password;
    }

    @Override
    public void fillParams(RequestParams params) {
        params.url = "/api/users";
        params.method = RequestMethod.POST;
        // A constant device value of 7 goes with every sign-up, no matter who calls it.
        params.put("device", 7);
        params.put("phone", phone);
        params.put("code", code);
        params.put("password", password);
        params.put("nick_name", nickName);
    }
}
