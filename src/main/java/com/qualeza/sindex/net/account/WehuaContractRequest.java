/*
 * Sets the url /api/my/wehua_contract with no parameters or method change. The reply parses into
 * ProtocolRsp.
 */
package com.qualeza.sindex.net.account;

import com.qualeza.sindex.model.personal.ProtocolRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

/**
 * Loads the Wehua contract text to be signed again.
 */
public class WehuaContractRequest extends BaseRequest<ProtocolRsp> {
    @Override
    public void configure(RequestParams params) {
        params.url = "/api/my/wehua_contract";
    }
}
