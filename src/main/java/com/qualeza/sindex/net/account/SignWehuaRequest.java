/*
 * Sends a POST to /api/my/sign_wehua with no parameters at all. The Void type argument makes
 * getType return Void.
 */
package com.qualeza.sindex.net.account;

import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;

/**
 * Accepts the Wehua contract. The response body is ignored (Void).
 */
public class SignWehuaRequest extends BaseRequest<Void> {
    @Override
    public void configure(RequestParams params) {
        params.url = "/api/my/sign_wehua";
        params.method = RequestMethod.POST;
    }
}
