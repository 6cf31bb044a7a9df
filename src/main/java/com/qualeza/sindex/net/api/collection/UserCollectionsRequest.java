/*
 * Reads which sizes of a shoe the user has collected and decodes the reply into CollectionIds.
 * Only the shoe id, placed in the URL path, varies.
 */
package com.qualeza.sindex.net.api.collection;

import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

/**
 * 用户的收藏尺码
 */
public class UserCollectionsRequest extends BaseRequest<CollectionIds> {

    private String shoeId;

    public UserCollectionsRequest(String shoeId) {
        this.shoeId = shoeId;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/shoes/" + shoeId + "/user_collections";
    }
}
