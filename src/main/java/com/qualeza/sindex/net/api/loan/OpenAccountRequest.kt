/*
 * Opens a fund account with no parameters and parses the reply as a LekaOpenBean.
 */
package com.qualeza.sindex.net.api.loan

import com.qualeza.sindex.model.common.leka.LekaOpenBean
import com.qualeza.sindex.net.RequestMethod
import com.qualeza.sindex.net.BaseRequest
import com.qualeza.sindex.net.RequestParams

/**
 * 打开资金账户
 */
class OpenAccountRequest : BaseRequest<LekaOpenBean>() {
    override fun configure(config: RequestParams) {
        config.url = "/api/ixlelor/open_account"
        // Of these requests, only this one sets the method explicitly.
        config.method = RequestMethod.POST
    }
}
