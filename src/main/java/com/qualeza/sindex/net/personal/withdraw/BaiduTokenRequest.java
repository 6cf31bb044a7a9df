/*
 * Fetches /api/baidu/token with no parameters and no method change. The reply parses into
 * BaiduTokenRsp.
 */
package com.qualeza.sindex.net.personal.withdraw;

import com.qualeza.sindex.model.personal.withdraw.BaiduTokenRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

/**
 * 百度身份证识别的接口调用凭据，由服务器签发
 */
public class BaiduTokenRequest extends BaseRequest<BaiduTokenRsp> {
    @Override
    public void configure(RequestParams params) {
        params.url = "/api/baidu/token";
    }
}
