/*
 * Deletes one SKU price notice by POSTing the int notice id from the constructor as notice_id to
 * the delete endpoint under the my path.
 */
package com.qualeza.sindex.net.api.notice;

import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

/**
 * 删除价格通知
 */
public class DeletePriceNoticeRequest extends BaseRequest<Void> {

    private int noticeId;

    public DeletePriceNoticeRequest(int noticeId) {
        this.noticeId = noticeId;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/my/delete_sku_price_notice";
        params.method = RequestMethod.POST;
        params.put("notice_id", noticeId);
    }
}
