/*
 * POSTs the chosen payment way for a batch of sale requests and parses the charge reply into
 * PayChargeRsp.
 */
package com.qualeza.sindex.net.request;

import com.qualeza.sindex.model.common.PayChargeRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;

public class BatchPayWayRequest extends BaseRequest<PayChargeRsp> {
    private String requestIds;
    /**
     * Integer payment-way code, sent as pay_way. No range or value check is made here; callers
     * must pass a code the endpoint accepts.
     */
    private int payWay;

    public BatchPayWayRequest(String requestIds, int payWay) {
        this.requestIds = requestIds;
        this.payWay = payWay;
    }

    @Override
    public void fillParams(RequestParams params) {
        params.url = "/api/shoe_sale_requests/batch_pay_way";
        params.method = RequestMethod.POST;
        params.put("request_ids", requestIds);
        params.put("pay_way", payWay);
    }
}
