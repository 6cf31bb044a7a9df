/*
 * Builds a shoe-list query against a single endpoint from public fields that callers set before
 * the params are filled. Keyword, series id and brand id are each sent only when set, so any mix
 * of them can be combined.
 */
package com.qualeza.sindex.net.product;

import android.text.TextUtils;

import com.qualeza.sindex.model.search.ProductRspBean;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

/**
 * 关键字搜索
 * 系列下鞋款
 * 品牌下鞋款
 */
public class ProductListRequest extends BaseRequest<ProductRspBean> {
    public String keyword,seriesId,brandId;
    public String sort;
    public int page;
    @Override
    public void fillParams(RequestParams params) {
        // TextUtils.isEmpty treats null and "" alike, so an unset filter adds no key. Sort and
        // page are put every time, so a request with no filter carries only those two.
        params.url = "/api/shoes/list";
        //关键字
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        //系列
        if (!TextUtils.isEmpty(seriesId)) {
            params.put("series_id",seriesId);
        }
        //品牌
        if (!TextUtils.isEmpty(brandId)) {
            params.put("brand_id",brandId);
        }
        params.put("sort", sort);
        params.put("page", page);
    }

}
