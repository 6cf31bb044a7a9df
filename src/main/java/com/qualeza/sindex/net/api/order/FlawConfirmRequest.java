/*
 * Answers a flaw confirmation for an order. The id goes into the path and the int status is POSTed
 * as status.
 */
package com.qualeza.sindex.net.api.order;

import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;

public class FlawConfirmRequest extends BaseRequest<Void> {

    private int orderId;
    private int status;

    public FlawConfirmRequest(int orderId, int status) {
        this.orderId = orderId;
        this.status = status;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/shoe_orders/" + orderId + "/flaw_confirm";
        params.method = RequestMethod.POST;
        // The status int is sent without any range check, so the caller decides which value goes
        // out.
        params.put("status", status);
    }
}
