/*
 * Fetches the user's current selling requests as one InSaleRsp from the v2 endpoint. No page or
 * filter parameters are sent.
 */
package com.qualeza.sindex.net.account.sale;

import com.qualeza.sindex.model.personal.sale.InSaleRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

public class InSaleListRequest extends BaseRequest<InSaleRsp> {
    @Override
    public void configure(RequestParams params) {
        params.url = "/api/shoe_sale_requests/v2_my_selling_requests";
    }
}
