/*
 * Cancels a shoe collection. The id passed to the constructor is stored and sent in a POST as the
 * collection_id value.
 */
package com.qualeza.sindex.net.api.collection;

import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;

/**
 * 取消鞋款收藏
 */
public class CancelCollectRequest extends BaseRequest<Void> {
    private String collectionId;

    public CancelCollectRequest(String collectionId) {
        this.collectionId = collectionId;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/shoes/cancel_collect";
        params.method = RequestMethod.POST;
        params.put("collection_id", collectionId);
    }
}
