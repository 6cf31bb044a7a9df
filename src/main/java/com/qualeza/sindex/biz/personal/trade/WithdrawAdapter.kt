/*
 * Binds withdrawal records to list rows: BaseQuickAdapter calls convert for every item, which
 * fills in the status, time, currency amount and a service-charge line.
 */
package com.qualeza.sindex.biz.personal.trade

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.qualeza.sindex.R
import com.qualeza.sindex.model.personal.trade.WithdrawRecordBean

import java.text.NumberFormat

/**
 *提现记录
 */
class WithdrawAdapter : BaseQuickAdapter<WithdrawRecordBean, BaseViewHolder>
    (R.layout.item_withdraw_record) {
    private val numberFormat: NumberFormat by lazy {
        return@lazy NumberFormat.getCurrencyInstance()
    }

    override fun convert(holder: BaseViewHolder, bean: WithdrawRecordBean) {
        holder.setText(R.id.item_withdraw_text_name, bean.status_name)
        holder.setText(R.id.item_withdraw_text_time, bean.time)
        // The amount is negated before formatting, so a stored 50.0 is shown as -50.0 in currency
        // style.
        holder.setText(R.id.item_withdraw_text_price, numberFormat.format(bean.amount * -1))
        // withdraw_deduction fills the format argument of the trade_service_charge string.
        holder.setText(R.id.item_withdraw_text_charge,
                mContext.getString(R.string.trade_service_charge, bean.withdraw_deduction))
    }
}
