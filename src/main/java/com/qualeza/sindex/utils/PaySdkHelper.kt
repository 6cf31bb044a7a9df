/*
 * Every public entry sends one request through NetClient, reads the attach object out of the
 * parsed answer and hands it to FqlPaySDK.doFqlPay. requestAttach and pay form the shared path,
 * and the entries differ only in the request and in how attach is read. A failed request shows the
 * server's message and stops, so onFinish runs only after the SDK has reported a result.
 */
package com.qualeza.sindex.utils

import android.app.Activity
import android.content.Context
import com.google.gson.JsonObject
import com.ixlelor.core.FqlPaySDK
import com.ixlelor.core.PayCallback
import com.ixlelor.core.PayRequest
import com.ixlelor.core.PayResult
import com.qualeza.sindex.model.common.leka.LekaOpenBean
import com.qualeza.sindex.net.ApiResponse
import com.qualeza.sindex.net.BaseRequest
import com.qualeza.sindex.net.DataFrom
import com.qualeza.sindex.net.NetClient
import com.qualeza.sindex.net.ResultCallback
import com.qualeza.sindex.net.ResultCode
import com.qualeza.sindex.net.api.loan.IxlelorLoanRequest
import com.qualeza.sindex.net.api.loan.IxlelorPayRequest
import com.qualeza.sindex.net.api.loan.OpenAccountRequest
import org.json.JSONObject

/**
 * 分期乐 SDK 入口：从服务器取得 attach 后交给 FqlPaySDK，结果以 toast 提示
 */
object PaySdkHelper {

    /**
     * 分期支付订单，SDK 返回结果后调用 onFinish
     */
    fun startPayment(activity: Activity, orderNo: String, installment: String, onFinish: () -> Unit) {
        // The parsed result must be a Gson JsonObject, or null, holding an attach object; any
        // other type makes the cast throw.
        requestAttach(IxlelorPayRequest(orderNo, installment), onFinish) { (it as JsonObject?)?.getAsJsonObject("attach") }
    }

    /**
     * 分期乐借款
     */
    fun startLekaPay(activity: Activity) {
        requestAttach(IxlelorLoanRequest(), null) { (it as JsonObject?)?.getAsJsonObject("attach") }
    }

    /**
     * 授信 / 开通资金账户
     */
    fun startCreditAuth(context: Context) {
        // Here the parsed result is read as LekaOpenBean, and its attach property is used.
        requestAttach(OpenAccountRequest(), null) { (it as LekaOpenBean?)?.attach }
    }

    fun clearUserData() {
        FqlPaySDK.clearUserData()
    }

    private fun requestAttach(request: BaseRequest<*>, onFinish: (() -> Unit)?, attachOf: (Any?) -> JsonObject?) {
        NetClient.requestNet(object : ResultCallback {
            override fun onResult(code: Int, rsp: ApiResponse, from: DataFrom) {
                // Both the transport code and the response's own success flag must pass; otherwise
                // the only outcome is a toast.
                if (code == ResultCode.SUCCESS && rsp.success) {
                    pay(attachOf(request.parse(from)), onFinish)
                } else {
                    ToastUtils.showToast(rsp.message)
                }
            }
        }, request)
    }

    private fun pay(attach: JsonObject?, onFinish: (() -> Unit)?) {
        // The SDK takes an org.json JSONObject, so the Gson object is converted by serialising it
        // and parsing it again; a missing attach gives PayRequest a null.
        val payRequest = PayRequest(attach?.let { JSONObject(it.toString()) })
        FqlPaySDK.doFqlPay(payRequest, object : PayCallback {
            override fun onPayResult(result: PayResult) {
                // Every pay result reaches onFinish, whatever it says; an empty info only skips
                // the toast.
                if (!result.info.isNullOrEmpty()) ToastUtils.showToast(result.info)
                onFinish?.invoke()
            }

            override fun onOpenSuccess() {
            }
        })
    }
}
