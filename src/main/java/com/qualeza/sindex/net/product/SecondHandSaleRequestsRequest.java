/*
 * Lists one shoe's second-hand sale requests, with the shoe id placed in the URL path, and parses
 * the reply into SecondProductRsp.
 */
package com.qualeza.sindex.net.product;

import com.qualeza.sindex.model.secondHand.product.SecondProductRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

public class SecondHandSaleRequestsRequest extends BaseRequest<SecondProductRsp> {

    private String        shoeId;

    public SecondHandSaleRequestsRequest(String shoeId) {
        this.shoeId = shoeId;
    }

    @Override
    public void fillParams(RequestParams params) {
        params.url = "/api/shoes/" + shoeId + "/second_hand_sale_requests";
        // A fixed version of 2, matching the second-hand detail request.
        params.put("version",2);
    }
}
