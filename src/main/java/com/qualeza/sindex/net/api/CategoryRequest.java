/*
 * Points a request typed to CategoryRsp at the categories endpoint, setting only the URL and
 * leaving method and parameters at their defaults.
 */
package com.qualeza.sindex.net.api;

import com.qualeza.sindex.model.category.CategoryRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

public class CategoryRequest extends BaseRequest<CategoryRsp> {

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/categories";
    }
}
