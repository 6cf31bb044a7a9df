/*
 * Points the request at /api/my/wehua and adds nothing else. getType yields WeFlowerRsp for the
 * reply.
 */
package com.qualeza.sindex.net.account;

import com.qualeza.sindex.model.personal.WeFlowerRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

/**
 * Loads the user's Wehua credit and instalments.
 */
public class MyWehuaRequest extends BaseRequest<WeFlowerRsp> {
    @Override
    public void configure(RequestParams params) {
        params.url = "/api/my/wehua";
    }
}
