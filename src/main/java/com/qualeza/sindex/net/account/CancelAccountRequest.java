/*
 * Sends a POST to /api/users/cancel_account with no parameters at all. The result type is Void, so
 * callers get no parsed payload.
 */
package com.qualeza.sindex.net.account;

import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;

public class CancelAccountRequest extends BaseRequest<Void> {

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/users/cancel_account";
        params.method = RequestMethod.POST;
    }
}
