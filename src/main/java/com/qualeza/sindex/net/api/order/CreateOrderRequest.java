/*
 * Creates an order from an existing sale request by POSTing to its v3_create_order path. Address
 * and package kind are always sent; coupon and services are added only when present.
 */
package com.qualeza.sindex.net.api.order;

import android.text.TextUtils;

import com.qualeza.sindex.model.order.submit.IdBean;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;

public class CreateOrderRequest extends BaseRequest<IdBean> {
    private String saleRequestId;
    private String addressId;
    private int couponId;
    private String serviceIds;
    private int packageKind;

    /**
     * packageKind comes before serviceIds in this parameter list, unlike the field order, so
     * callers must match this order.
     */
    public CreateOrderRequest(String saleRequestId, String addressId, int couponId, int packageKind, String serviceIds) {
        this.saleRequestId = saleRequestId;
        this.addressId = addressId;
        this.couponId = couponId;
        this.packageKind = packageKind;
        this.serviceIds = serviceIds;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/shoe_sale_requests/" + saleRequestId + "/v3_create_order";
        params.method = RequestMethod.POST;
        params.put("address_id", addressId);
        // Zero means no coupon, so the key is left out: couponId 0 sends nothing, while couponId
        // 15 sends coupon_id=15.
        if(couponId!=0)params.put("coupon_id", couponId);
        params.put("package_kind", packageKind);
        // TextUtils.isEmpty is true for both null and the empty string, so either one omits
        // service_ids.
        if (!TextUtils.isEmpty(serviceIds)) params.put("service_ids", serviceIds);
    }
}
