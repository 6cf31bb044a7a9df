/*
 * Asks for the hot search keywords as a HotSearchRsp, and is the only request here that also sets
 * a cache key, hot_search.
 */
package com.qualeza.sindex.net.api;

import com.qualeza.sindex.model.search.HotSearchRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

public class HotSearchRequest extends BaseRequest<HotSearchRsp> {
    @Override
    public void configure(RequestParams params) {
        params.url = "/api/hot_keywords";
        params.cacheKey = "hot_search";
    }
}
