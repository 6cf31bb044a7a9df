/*
 * Sets a price notice for one size of a shoe. The shoe id goes into the URL path, while the int
 * size id and the price string are POSTed.
 */
package com.qualeza.sindex.net.api.notice;

import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

/**
 * 鞋款尺码的价格通知
 */
public class SizeNoticeRequest extends BaseRequest<Void> {

    private String shoeId;
    private int sizeId;
    private String price;


    public SizeNoticeRequest(String shoeId, int sizeId, String price) {
        this.shoeId = shoeId;
        this.sizeId = sizeId;
        this.price = price;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/shoes/" + shoeId + "/size_notice";
        params.method = RequestMethod.POST;
        params.put("size_id", sizeId);
        // Price stays a String, so it is sent exactly as the caller formatted it, with no numeric
        // parsing.
        params.put("price", price);
    }
}
