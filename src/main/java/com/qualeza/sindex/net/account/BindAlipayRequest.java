/*
 * Sends a POST to /api/my/alipay_account with a holder name and an account string. The constructor
 * stores both values, and configure copies them into the request parameters unchanged.
 */
package com.qualeza.sindex.net.account;

import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;

public class BindAlipayRequest extends BaseRequest<Void> {
    private String name;
    private String account;

    public BindAlipayRequest(String name, String account) {
        this.name = name;
        this.account = account;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/my/alipay_account";
        params.method = RequestMethod.POST;
        params.put("name", name);
        params.put("account", account);
    }
}
