/*
 * Pages through second-hand requests filtered by scope and size id. Each call to configure adds
 * all three constructor values plus version 2.
 */
package com.qualeza.sindex.net.api.index;

import com.qualeza.sindex.model.secondHand.index.SecondLoadMoreRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

public class SecondHandRequestsRequest extends BaseRequest<SecondLoadMoreRsp> {
    private String scope;
    private String sizeId;
    private int page;

    /**
     * Arguments go in the order scope, sizeId, page. sizeId is a String here, while
     * SizeNoticeRequest takes an int size id.
     */
    public SecondHandRequestsRequest(String scope, String sizeId, int page) {
        this.scope = scope;
        this.sizeId = sizeId;
        this.page = page;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/second_hand_requests";
        params.put("scope", scope);
        params.put("size_id", sizeId);
        params.put("page", page);
        params.put("version", 2);
    }
}
