package com.ixlelor.report;

import com.ixlelor.net.bean.BaseCompatibleResultData;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonReportResult extends BaseCompatibleResultData {
    @Override
    public boolean parseData(JSONObject jsonObject) throws JSONException {
        // A missing "result" or "res_info" key throws JSONException; only a result of 0 counts as
        // success.
        result = jsonObject.getInt("result");
        resInfo = jsonObject.getString("res_info");
        return result == 0;
    }

}
