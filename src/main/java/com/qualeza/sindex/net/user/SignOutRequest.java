/*
 * Signs the user out with a plain GET to a path outside /api. It sends no parameters and the
 * result is typed Void.
 */
package com.qualeza.sindex.net.user;

import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;

public class SignOutRequest extends BaseRequest<Void> {

    @Override
    public void fillParams(RequestParams params) {
        params.url = "/users/sign_out";
        params.method = RequestMethod.GET;
    }
}
