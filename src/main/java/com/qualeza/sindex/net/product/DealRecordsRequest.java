/*
 * Builds the paged request for one shoe's deal records and parses the reply into
 * PurchaseHistoryRsp. The shoe id is spliced into the URL path, and the page number goes as the
 * page parameter.
 */
package com.qualeza.sindex.net.product;

import com.qualeza.sindex.model.brandNew.product.PurchaseHistoryRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

public class DealRecordsRequest extends BaseRequest<PurchaseHistoryRsp> {

    private String        shoeId;
    private int           page;

    public DealRecordsRequest(String shoeId, int page) {
        this.shoeId = shoeId;
        this.page = page;
    }


    @Override
    public void fillParams(RequestParams params) {
        // Plain string concatenation, so a null shoeId becomes the literal path segment "null".
        params.url = "/api/shoes/" + shoeId + "/deal_records";
        params.put("page",page);
    }
}
