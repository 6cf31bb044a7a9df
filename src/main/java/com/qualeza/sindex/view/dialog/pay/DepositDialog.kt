/*
 * The release info fills the two labels in onCreate, and a tap on the pay button turns the checked
 * radio button into a pay way code for the listener.
 */
package com.qualeza.sindex.view.dialog.pay

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.qualeza.sindex.R
import com.qualeza.sindex.model.brandNew.sale.ReleaseSaleRsp
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Bottom-sheet deposit payment for released sale requests. Pay way 0 (Alipay) or 1 (WeChat) is a
 * Ping++ charge, 4 the account balance. Set the release before the dialog is first shown.
 */
class DepositDialog(context: Context) : BottomSheetDialog(context) {
    /**
     * lateinit, and onCreate reads it, so showing the dialog before setReleaseSaleRsp throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var releaseSaleRsp: ReleaseSaleRsp
    private var payWayListener: OnPayWayListener? = null

    fun interface OnPayWayListener {
        fun onPayWay(payWay: Int)
    }

    fun setReleaseSaleRsp(rsp: ReleaseSaleRsp) {
        releaseSaleRsp = rsp
    }

    fun setReleaseInfo(rsp: ReleaseSaleRsp) = setReleaseSaleRsp(rsp)

    fun setOnPayWayListener(listener: OnPayWayListener) {
        payWayListener = listener
    }

    fun setOnPayTypeListener(listener: OnPayWayListener) = setOnPayWayListener(listener)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_dialog_deposit)
        // Two decimals, so a deposit of 50.0 shows as "押金 ¥50.00".
        findViewById<TextView>(R.id.base_deposit_amount)!!.text =
            String.format("押金 ¥%.2f", releaseSaleRsp.deposit_amount)
        findViewById<RadioButton>(R.id.base_deposit_balance)!!.text =
            String.format("余额支付（可用 ¥%.2f）", releaseSaleRsp.account_remain_amount)
        findViewById<View>(R.id.base_deposit_pay)!!.setOnClickListener {
            // With nothing checked the id is -1, which falls to else, so the pay way is 0.
            val payWay = when (findViewById<RadioGroup>(R.id.base_deposit_group)!!.checkedRadioButtonId) {
                R.id.base_deposit_wechat -> 1
                R.id.base_deposit_balance -> 4
                else -> 0
            }
            // The dialog is dismissed first and the listener is called after it; with no listener
            // set, the tap only closes the dialog.
            dismiss()
            payWayListener?.onPayWay(payWay)
        }
    }
}
