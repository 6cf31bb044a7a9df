/*
 * Fetches the account's sync data into SyncDataRsp, sending no parameters and setting no method.
 */
package com.qualeza.sindex.net.user;

import com.qualeza.sindex.model.SyncDataRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

public class SyncDataRequest extends BaseRequest<SyncDataRsp> {
    @Override
    public void fillParams(RequestParams params) {
        params.url = "/api/my/sync_data";
    }
}
