/*
 * Loads the second-hand index as a SecondHandRsp, always sending version as the integer 2
 * alongside the URL.
 */
package com.qualeza.sindex.net.api.index;

import com.qualeza.sindex.model.secondHand.index.SecondHandRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

public class SecondHandRequest extends BaseRequest<SecondHandRsp> {
    @Override
    public void configure(RequestParams params) {
        params.url = "/api/second_hand";
        params.put("version", 2);
    }
}
