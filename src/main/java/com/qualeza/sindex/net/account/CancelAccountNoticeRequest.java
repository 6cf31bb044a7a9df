/*
 * Fetches the account-cancellation notice as a LogoutNoteBean. configure sets only the URL, so the
 * method and parameters stay at the RequestParams defaults.
 */
package com.qualeza.sindex.net.account;

import com.qualeza.sindex.model.personal.LogoutNoteBean;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

public class CancelAccountNoticeRequest extends BaseRequest<LogoutNoteBean> {
    @Override
    public void configure(RequestParams params) {
        params.url = "/api/users/cancel_account_notice";
    }
}
