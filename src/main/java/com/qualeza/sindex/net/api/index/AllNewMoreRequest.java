/*
 * Loads further pages of the all-new shoe list as IndexLoadMoreRsp, sending the constructor's page
 * number as the page parameter.
 */
package com.qualeza.sindex.net.api.index;

import com.qualeza.sindex.model.brandNew.index.IndexLoadMoreRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

/**
 * 全新鞋款列表分页加载
 */
public class AllNewMoreRequest extends BaseRequest<IndexLoadMoreRsp> {
    private int page;

    public AllNewMoreRequest(int page) {
        this.page = page;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/all_new_more";
        params.put("page", page);
    }
}
