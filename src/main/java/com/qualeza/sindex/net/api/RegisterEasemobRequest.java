/*
 * Sends a POST with no parameters of its own to the registe_easemob user endpoint, with Void as
 * its result type.
 */
package com.qualeza.sindex.net.api;

import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

public class RegisterEasemobRequest extends BaseRequest<Void> {

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/users/registe_easemob";
        params.method = RequestMethod.POST;
    }
}
