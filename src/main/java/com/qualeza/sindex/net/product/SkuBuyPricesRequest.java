/*
 * Fetches one shoe's buy prices as a list of SkuSizeBean, with the shoe id in the path. No method
 * is set and no parameters are added.
 */
package com.qualeza.sindex.net.product;

import com.qualeza.sindex.model.brandNew.product.SkuSizeBean;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

import java.util.List;

public class SkuBuyPricesRequest extends BaseRequest<List<SkuSizeBean>> {
    private String shoeId;

    public SkuBuyPricesRequest(String shoeId) {
        this.shoeId = shoeId;
    }


    @Override
    public void fillParams(RequestParams params) {
        params.url = "/api/shoes/" + shoeId + "/buy_prices";
    }
}
