/*
 * Deletes an order by POSTing to a delete path built from its int id. Nothing besides the id is
 * sent, and the result type is Void.
 */
package com.qualeza.sindex.net.api.order;

import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;

public class DeleteOrderRequest extends BaseRequest<Void> {
    private int orderId;

    public DeleteOrderRequest(int orderId) {
        this.orderId = orderId;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/shoe_orders/" + orderId + "/delete";
        params.method = RequestMethod.POST;
    }
}
