/*
 * Builds /api/shoe_orders/{orderId}/payment from the order id alone, with no parameters or method
 * set. The reply parses into OrderPayRsp.
 */
package com.qualeza.sindex.net.api.order;

import com.qualeza.sindex.model.order.detail.OrderPayRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

/**
 * 订单的支付方式和金额
 */
public class PaymentShowRequest extends BaseRequest<OrderPayRsp> {
    private int orderId;

    public PaymentShowRequest(int orderId) {
        this.orderId = orderId;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/shoe_orders/" + orderId + "/payment";
    }
}
