/*
 * Posts with no parameters to /api/shoe_orders/{orderId}/wehua_pay, so the id in the path is the
 * only input. The reply parses into OrderWehuaRsp.
 */
package com.qualeza.sindex.net.api.order;

import com.qualeza.sindex.model.order.detail.OrderWehuaRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;

/**
 * 微花支付页面地址
 */
public class WehuaPayRequest extends BaseRequest<OrderWehuaRsp> {
    private int orderId;

    public WehuaPayRequest(int orderId) {
        this.orderId = orderId;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/shoe_orders/" + orderId + "/wehua_pay";
        params.method = RequestMethod.POST;
    }
}
