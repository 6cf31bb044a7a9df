/*
 * Fetches the province list as PcaBean items. Unlike the city and area requests, it sends no
 * parent code and no parameters.
 */
package com.qualeza.sindex.net.account.region;

import com.qualeza.sindex.model.personal.address.PcaBean;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

import java.util.List;

public class ProvinceListRequest extends BaseRequest<List<PcaBean>> {
    @Override
    public void configure(RequestParams params) {
        params.url = "/api/pca_province";
    }
}
