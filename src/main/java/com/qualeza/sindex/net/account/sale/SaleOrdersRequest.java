/*
 * Fetches one page of the user's sale orders as a SaleOrderRsp, filtered by kind. It mirrors
 * MyBuyOrdersRequest and differs only in the my_sale_orders path.
 */
package com.qualeza.sindex.net.account.sale;

import com.qualeza.sindex.model.personal.sale.SaleOrderRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

public class SaleOrdersRequest extends BaseRequest<SaleOrderRsp> {
    private String kind;
    private int page;

    public SaleOrdersRequest(String kind, int page) {
        this.kind = kind;
        this.page = page;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/shoe_orders/my_sale_orders";
        params.put("kind", kind);
        params.put("page", page);
    }
}
