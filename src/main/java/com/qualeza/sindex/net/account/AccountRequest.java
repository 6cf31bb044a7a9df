/*
 * Sets only the url /api/my/account, with no parameters, and leaves the method as RequestParams
 * holds it. The reply parses into AccountRsp.
 */
package com.qualeza.sindex.net.account;

import com.qualeza.sindex.model.personal.account.AccountRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

/**
 * Loads the wallet: total, remaining and frozen amounts.
 */
public class AccountRequest extends BaseRequest<AccountRsp> {
    @Override
    public void configure(RequestParams params) {
        params.url = "/api/my/account";
    }
}
