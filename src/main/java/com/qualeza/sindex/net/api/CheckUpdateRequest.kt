/*
 * Asks the Android version-check endpoint about an update, sending the given integer code and
 * parsing a CheckUpdateRsp.
 */
package com.qualeza.sindex.net.api

import com.qualeza.sindex.model.common.CheckUpdateRsp
import com.qualeza.sindex.net.BaseRequest
import com.qualeza.sindex.net.RequestParams

class CheckUpdateRequest(private val code: Int) : BaseRequest<CheckUpdateRsp>() {
    override fun configure(config: RequestParams) {
        config.url = "/api/android_check_version"
        config.put("code", code)
    }
}
