/*
 * Registers a result callback on the PaySdkManager for the app context, then launches the payment
 * with the charge string and a type chosen from the charge's contents.
 */
package com.qualeza.sindex.utils

import android.app.Activity
import com.chinaums.pppay.wxpay.PayCallback
import com.chinaums.pppay.wxpay.PayRequest
import com.chinaums.pppay.wxpay.PaySdkManager
import org.json.JSONObject

/**
 * 银联商务支付：把服务器给的 charge 交给 PaySdkManager 拉起微信
 */
object UmsPayHelper {

    fun pay(activity: Activity, payWay: Int, charge: String) {
        // Each call sets a new callback on the manager before launching, and resultMsg is parsed
        // as JSON inside it, so a message that is not JSON throws there.
        val manager = PaySdkManager.getInstance(activity.applicationContext)
        // 只有未安装微信时回调；消息为空时不提示
        manager.setCallback(PayCallback { _, resultMsg ->
            val errMsg = JSONObject(resultMsg).optString("errMsg")
            if (errMsg.isNotEmpty()) ToastUtils.showToast(errMsg)
        })
        // charge 带 qrCode 时走微信扫码（"02"），否则拉起小程序（"01"）
        val type = if (JSONObject(charge).has("qrCode")) "02" else "01"
        // charge is parsed just above, so a charge that is not a JSON object throws before
        // anything launches.
        manager.launchMiniProgram(PayRequest(charge, type))
    }
}
