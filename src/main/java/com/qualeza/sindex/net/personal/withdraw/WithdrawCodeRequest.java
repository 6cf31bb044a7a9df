/*
 * A POST that carries no parameters and asks the server to send the withdrawal code, which the
 * user later passes to WithdrawRequest.
 */
package com.qualeza.sindex.net.personal.withdraw;

import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;

/**
 * 发送提现验证码到当前用户的手机
 */
public class WithdrawCodeRequest extends BaseRequest<Void> {
    @Override
    public void configure(RequestParams params) {
        params.url = "/api/my/withdraw_code";
        params.method = RequestMethod.POST;
    }
}
