/*
 * Redeems a coupon by POSTing a code string, a numeric code id, or both to /api/coupons/exchange.
 */
package com.qualeza.sindex.net.account.coupon;

import android.text.TextUtils;

import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;

public class ExchangeCouponRequest extends BaseRequest<Void> {
    private String code;
    private int codeId;

    public ExchangeCouponRequest(String code, int codeId) {
        this.code = code;
        this.codeId = codeId;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/coupons/exchange";
        params.method = RequestMethod.POST;
        // A null or empty code is left out rather than sent blank.
        if (!TextUtils.isEmpty(code)) {
            params.put("code", code);
        }
        // Zero and negative ids are omitted, so passing 0 means redeeming by code alone.
        if (codeId > 0) {
            params.put("code_id", codeId);
        }
    }
}
