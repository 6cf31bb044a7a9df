/*
 * Fetches the areas under one city as a list of PcaBean from /api/pca_area. The city code is sent
 * unchanged as city_code, with no null or empty check.
 */
package com.qualeza.sindex.net.account.region;

import com.qualeza.sindex.model.personal.address.PcaBean;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

import java.util.List;

public class AreaListRequest extends BaseRequest<List<PcaBean>> {
    private String cityCode;

    public AreaListRequest(String cityCode) {
        this.cityCode = cityCode;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/pca_area";
        params.put("city_code", cityCode);
    }
}
