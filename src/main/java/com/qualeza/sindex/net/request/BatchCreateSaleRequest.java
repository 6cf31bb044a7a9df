/*
 * POSTs a batch creation of sale requests for one SKU and parses the reply into ReleaseSaleRsp.
 */
package com.qualeza.sindex.net.request;

import com.qualeza.sindex.model.brandNew.sale.ReleaseSaleRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;

public class BatchCreateSaleRequest extends BaseRequest<ReleaseSaleRsp> {
    private String skuId;
    /**
     * The whole batch payload as a single caller-built string, sent unchanged under the datas key
     * alongside sku_id.
     */
    private String datas;

    public BatchCreateSaleRequest(String skuId, String datas) {
        this.skuId = skuId;
        this.datas = datas;
    }

    @Override
    public void fillParams(RequestParams params) {
        params.url = "/api/shoe_sale_requests/v2_batch_create";
        params.method = RequestMethod.POST;
        params.put("sku_id", skuId);
        params.put("datas", datas);
    }
}
