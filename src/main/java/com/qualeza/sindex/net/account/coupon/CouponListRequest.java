/*
 * Fetches one page of the user's coupons as a list of CouponBean. configure sends the stored page
 * number to /api/my/coupons as the only parameter.
 */
package com.qualeza.sindex.net.account.coupon;

import com.qualeza.sindex.model.personal.CouponBean;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

import java.util.List;

public class CouponListRequest extends BaseRequest<List<CouponBean>> {
    private int page;

    public CouponListRequest(int page) {
        this.page = page;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/my/coupons";
        params.put("page", page);
    }
}
