/*
 * Fetches one page of the user's price notices as a PriceNoticeRsp. The page is fixed per instance
 * and sent as page.
 */
package com.qualeza.sindex.net.api.notice;

import com.qualeza.sindex.model.priceNotice.PriceNoticeRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

/**
 * 获取价格通知列表
 */
public class PriceNoticesRequest extends BaseRequest<PriceNoticeRsp> {
    private int page;

    public PriceNoticesRequest(int page) {
        this.page = page;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/my/price_notices";
        params.put("page", page);
    }
}
