/*
 * Fetches one page of withdraw records into a single WithdrawRecordRsp rather than a list. The
 * page is final and is set once, in the constructor.
 */
package com.qualeza.sindex.net.trade;

import com.qualeza.sindex.model.personal.trade.WithdrawRecordRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

public class WithdrawRecordsRequest extends BaseRequest<WithdrawRecordRsp> {
    private final int page;

    public WithdrawRecordsRequest(int page) {
        this.page = page;
    }

    @Override
    public void fillParams(RequestParams params) {
        params.url = "/api/my/v2_withdraws";
        params.put("page", page);
    }
}
