/*
 * Loads a batch of sale requests named by a caller-built request_ids string, with no method set,
 * and parses the reply into SaleEditRsp.
 */
package com.qualeza.sindex.net.request;

import com.qualeza.sindex.model.brandNew.sale.SaleEditRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

public class SaleRequestsBatchRequest extends BaseRequest<SaleEditRsp> {
    private String requestIds;

    public SaleRequestsBatchRequest(String requestIds) {
        this.requestIds = requestIds;
    }

    @Override
    public void fillParams(RequestParams params) {
        params.url = "/api/shoe_sale_requests/v2_batch_requests";
        params.put("request_ids", requestIds);
    }
}
