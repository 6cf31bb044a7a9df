/*
 * Starts a payment for an order number with a chosen installment count and returns the raw JSON
 * reply.
 */
package com.qualeza.sindex.net.api.loan

import com.qualeza.sindex.net.BaseRequest
import com.qualeza.sindex.net.RequestParams
import com.google.gson.JsonObject

/**
 * 分期乐支付
 */
class IxlelorPayRequest(private val orderNo: String, private val periods: String) : BaseRequest<JsonObject>() {
    override fun configure(config: RequestParams) {
        config.url = "/api/ixlelor/v2_pay"
        config.put("order_no", orderNo)
        // The periods string is sent under the key fql_nums.
        config.put("fql_nums", periods)
    }
}
