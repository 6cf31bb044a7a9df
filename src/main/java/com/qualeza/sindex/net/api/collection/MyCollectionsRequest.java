/*
 * Fetches one page of the user's shoe collections as a CollectionRsp. The page number is fixed at
 * construction and sent as page, so each page needs a new request.
 */
package com.qualeza.sindex.net.api.collection;

import com.qualeza.sindex.model.collection.CollectionRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

/**
 * 鞋款的收藏列表
 */
public class MyCollectionsRequest extends BaseRequest<CollectionRsp> {
    private int page;

    public MyCollectionsRequest(int page) {
        this.page = page;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/my/collections";
        params.put("page", page);
    }
}
