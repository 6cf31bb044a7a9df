/*
 * Opens a new second-hand order from an existing request id and returns a SubmitOrderRsp. It
 * always adds version as the string "1" and leaves the method unset.
 */
package com.qualeza.sindex.net.api.order;

import com.qualeza.sindex.model.order.submit.SubmitOrderRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

public class NewSecondHandOrderRequest extends BaseRequest<SubmitOrderRsp> {
    private String requestId;

    public NewSecondHandOrderRequest(String requestId) {
        this.requestId = requestId;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/shoe_sale_requests/new_second_hand_order";
        params.put("request_id", requestId);
        params.put("version", "1");
    }
}
