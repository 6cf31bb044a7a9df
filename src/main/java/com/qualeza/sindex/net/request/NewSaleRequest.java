/*
 * Requests the v2_new sale-request resource for one SKU, passing sku_id with no method set, and
 * parses the reply into SaleRsp.
 */
package com.qualeza.sindex.net.request;

import com.qualeza.sindex.model.brandNew.sale.SaleRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

public class NewSaleRequest extends BaseRequest<SaleRsp> {
    private String skuId;

    public NewSaleRequest(String skuId) {
        this.skuId = skuId;
    }

    @Override
    public void fillParams(RequestParams params) {
        params.url = "/api/shoe_sale_requests/v2_new";
        params.put("sku_id", skuId);
    }
}
