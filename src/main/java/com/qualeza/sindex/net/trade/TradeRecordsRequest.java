/*
 * Fetches one page of the account's trade records as a list of TradeRecordRsp. The page is final,
 * so each page needs a new request object.
 */
package com.qualeza.sindex.net.trade;

import com.qualeza.sindex.model.personal.trade.TradeRecordRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

import java.util.List;

public class TradeRecordsRequest extends BaseRequest<List<TradeRecordRsp>> {
    private final int page;

    public TradeRecordsRequest(int page) {
        this.page = page;
    }

    @Override
    public void fillParams(RequestParams params) {
        params.url = "/api/my/v3_trade_records";
        params.put("page", page);
    }
}
