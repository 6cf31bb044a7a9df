/*
 * Fetches the home screen data as an IndexRsp, with no parameters and the cache key "home".
 */
package com.qualeza.sindex.net.api.index

import com.qualeza.sindex.model.brandNew.index.IndexRsp
import com.qualeza.sindex.net.BaseRequest
import com.qualeza.sindex.net.RequestParams

/**
 * 首页
 */
class IndexRequest : BaseRequest<IndexRsp>() {
    override fun configure(config: RequestParams) {
        config.url = "/api/all_new"
        config.cacheKey = "home"
    }
}
