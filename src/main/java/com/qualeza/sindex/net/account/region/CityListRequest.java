/*
 * Fetches the cities under one province as a list of PcaBean from /api/pca_city. The province code
 * passes unchanged into province_code, and a null code is not filtered out.
 */
package com.qualeza.sindex.net.account.region;

import com.qualeza.sindex.model.personal.address.PcaBean;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

import java.util.List;

public class CityListRequest extends BaseRequest<List<PcaBean>> {
    private String provinceCode;

    public CityListRequest(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/pca_city";
        params.put("province_code", provinceCode);
    }
}
