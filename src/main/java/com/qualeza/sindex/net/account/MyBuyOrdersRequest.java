/*
 * Fetches one page of the user's buy orders as a SaleOrderRsp, filtered by kind. Both constructor
 * arguments go straight into the parameters, and a null kind is passed to params.put unchecked.
 */
package com.qualeza.sindex.net.account;

import com.qualeza.sindex.model.personal.sale.SaleOrderRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

public class MyBuyOrdersRequest extends BaseRequest<SaleOrderRsp> {
    private String kind;
    private int page;

    public MyBuyOrdersRequest(String kind, int page) {
        this.kind = kind;
        this.page = page;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/shoe_orders/my_buy_orders";
        params.put("kind", kind);
        params.put("page", page);
    }
}
