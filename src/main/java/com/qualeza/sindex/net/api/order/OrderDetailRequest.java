/*
 * Loads the full details of one order as an OrderDetailRsp from the v3_show path, for example
 * /api/shoe_orders/12/v3_show for id 12.
 */
package com.qualeza.sindex.net.api.order;

import com.qualeza.sindex.model.order.detail.OrderDetailRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

public class OrderDetailRequest extends BaseRequest<OrderDetailRsp> {
    private int orderId;

    public OrderDetailRequest(int orderId) {
        this.orderId = orderId;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/shoe_orders/" + orderId + "/v3_show";
    }
}
