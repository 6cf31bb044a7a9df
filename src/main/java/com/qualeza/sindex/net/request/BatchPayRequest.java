/*
 * POSTs a batch payment for sale requests, sending the caller-built request_ids string in the same
 * form that the batch close and batch pay-way requests use.
 */
package com.qualeza.sindex.net.request;

import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;

public class BatchPayRequest extends BaseRequest {
    private String requestIds;

    public BatchPayRequest(String requestIds) {
        this.requestIds = requestIds;
    }

    @Override
    public void fillParams(RequestParams params) {
        params.url = "/api/shoe_sale_requests/batch_pay";
        params.method = RequestMethod.POST;
        params.put("request_ids", requestIds);
    }
}
