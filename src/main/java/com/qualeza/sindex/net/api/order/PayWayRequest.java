/*
 * Posts pay_way and installment to a url that carries the order id in its path. For order 42 and
 * way 1, the url becomes /api/shoe_orders/42/pay_way with pay_way 1 in the params. installment is
 * put as given, and the reply parses into PayChargeRsp.
 */
package com.qualeza.sindex.net.api.order;

import com.qualeza.sindex.model.common.PayChargeRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;

/**
 * 按支付方式创建订单的支付凭据
 */
public class PayWayRequest extends BaseRequest<PayChargeRsp> {
    private int orderId;
    private int payWay;
    private String installment;

    public PayWayRequest(int orderId, int payWay, String installment) {
        this.orderId = orderId;
        this.payWay = payWay;
        this.installment = installment;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/shoe_orders/" + orderId + "/pay_way";
        params.method = RequestMethod.POST;
        params.put("pay_way", payWay);
        params.put("installment", installment);
    }
}
