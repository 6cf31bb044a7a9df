/*
 * Fetches the second-hand detail of one sale request, with the sale request id placed in the URL
 * path, and parses the reply into SecondDetailRsp.
 */
package com.qualeza.sindex.net.product;

import com.qualeza.sindex.model.secondHand.product.SecondDetailRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

public class SecondHandDetailRequest extends BaseRequest<SecondDetailRsp> {

    private String        saleRequestId;

    public SecondHandDetailRequest(String saleRequestId) {
        this.saleRequestId = saleRequestId;
    }

    @Override
    public void fillParams(RequestParams params) {
        params.url = "/api/shoe_sale_requests/" + saleRequestId + "/second_hand_show";
        // A fixed version of 2 is sent on every call, the same value the second-hand list request
        // sends.
        params.put("version",2);
    }
}
