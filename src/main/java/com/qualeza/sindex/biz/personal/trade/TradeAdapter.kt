/*
 * Binds each trade record to a list row: BaseQuickAdapter calls convert for every item, which
 * writes the title, time and amount (as currency) into the row.
 */
package com.qualeza.sindex.biz.personal.trade

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.qualeza.sindex.R
import com.qualeza.sindex.model.personal.trade.TradeRecordRsp

import java.text.NumberFormat

class TradeAdapter : BaseQuickAdapter<TradeRecordRsp, BaseViewHolder>(R.layout.item_trade_record) {
    /**
     * Built on first use, then shared by all rows; it formats in the default locale's currency
     * style.
     */
    private val numberFormat: NumberFormat by lazy {
        return@lazy NumberFormat.getCurrencyInstance()
    }

    override fun convert(holder: BaseViewHolder, bean: TradeRecordRsp) {
        holder.setText(R.id.item_trade_text_title, bean.title)
        holder.setText(R.id.item_trade_text_time, bean.time)
        holder.setText(R.id.item_trade_text_brief, numberFormat.format(bean.amount))
    }
}
