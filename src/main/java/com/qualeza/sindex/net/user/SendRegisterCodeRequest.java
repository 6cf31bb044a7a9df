/*
 * POSTs a phone number to the v2 endpoint that sends a registration code, and expects no typed
 * result.
 */
package com.qualeza.sindex.net.user;

import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;
import com.qualeza.sindex.utils.AppUtils;

public class SendRegisterCodeRequest extends BaseRequest<Void> {
    private String phone;

    public SendRegisterCodeRequest(String phone) {
        this.phone = phone;
    }

    @Override
    public void fillParams(RequestParams params) {
        params.url = "/api/users/v2_send_register_code";
        params.method = RequestMethod.POST;
        params.put("phone", phone);
        // The token is AppUtils.hmacSha256 of the phone value itself, so it must be computed from
        // exactly the string sent as phone.
        params.put("token", AppUtils.hmacSha256(phone));
    }
}
