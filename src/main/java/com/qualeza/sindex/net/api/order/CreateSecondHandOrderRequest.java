/*
 * Starts a second-hand order and returns a SubmitOrderRsp. The item is identified either by an
 * existing request id or by SKU, size and price.
 */
package com.qualeza.sindex.net.api.order;

import android.text.TextUtils;

import com.qualeza.sindex.model.order.submit.SubmitOrderRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

public class CreateSecondHandOrderRequest extends BaseRequest<SubmitOrderRsp> {

    private String skuId;
    private String sizeId;
    private String price;
    private String requestId;

    public CreateSecondHandOrderRequest(String skuId, String sizeId, String price, String requestId) {
        this.skuId = skuId;
        this.sizeId = sizeId;
        this.price = price;
        this.requestId = requestId;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/shoe_sale_requests/v2_new_order";
        // A non-empty requestId takes priority, and skuId, sizeId and price are then ignored. With
        // a null or empty requestId, those three are sent instead.
        if(!TextUtils.isEmpty(requestId)){
            params.put("request_id", requestId);
        }else {
            params.put("sku_id", skuId);
            params.put("size_id", sizeId);
            params.put("price", price);
        }
        // Version is added as the string "1" on both branches.
        params.put("version", "1");
    }
}
