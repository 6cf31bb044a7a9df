/*
 * Only sets the path, so the method stays at the RequestParams default, and the answer is parsed
 * as WithdrawUIRsp.
 */
package com.qualeza.sindex.net.personal.withdraw;

import com.qualeza.sindex.model.personal.withdraw.WithdrawUIRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

/**
 * 提现页面信息：可提现余额、手机号、支付宝账号、服务费率、是否实名
 */
public class WithdrawUIApi extends BaseRequest<WithdrawUIRsp> {
    @Override
    public void configure(RequestParams params) {
        params.url = "/api/my/withdraw_info";
    }
}
