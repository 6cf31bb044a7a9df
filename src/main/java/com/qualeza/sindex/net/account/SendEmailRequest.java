/*
 * Posts the address given to the constructor as the email field to /api/my/send_email. configure
 * adds it again each time prepare runs on a fresh params object, and the reply parses into MsgRsp.
 */
package com.qualeza.sindex.net.account;

import com.qualeza.sindex.model.personal.MsgRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;

/**
 * Asks for the user's personal information to be sent to the given e-mail address.
 */
public class SendEmailRequest extends BaseRequest<MsgRsp> {
    private String email;

    public SendEmailRequest(String email) {
        this.email = email;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/my/send_email";
        params.method = RequestMethod.POST;
        params.put("email", email);
    }
}
