/*
 * Fetches the ixlelor loan data as a raw Gson JsonObject rather than a typed model, and sends no
 * parameters.
 */
package com.qualeza.sindex.net.api.loan;

import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;
import com.google.gson.JsonObject;

public class IxlelorLoanRequest extends BaseRequest<JsonObject> {

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/ixlelor/loan";
    }
}
