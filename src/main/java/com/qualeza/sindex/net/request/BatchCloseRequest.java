/*
 * POSTs a batch close of sale requests. The ids travel as one request_ids string that the caller
 * builds, and the result is typed Void.
 */
package com.qualeza.sindex.net.request;

import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;

public class BatchCloseRequest extends BaseRequest<Void> {
    private String requestIds;

    public BatchCloseRequest(String requestIds) {
        this.requestIds = requestIds;
    }

    @Override
    public void fillParams(RequestParams params) {
        params.url = "/api/shoe_sale_requests/batch_close";
        params.method = RequestMethod.POST;
        params.put("request_ids", requestIds);
    }
}
