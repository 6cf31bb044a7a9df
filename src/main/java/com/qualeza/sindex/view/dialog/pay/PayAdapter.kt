/*
 * Binds each LekaItemBean to one row of base_item_pay; a row changes its look only through
 * isCheck, so checking a plan needs the item updated and the row bound again.
 */
package com.qualeza.sindex.view.dialog.pay

import com.qualeza.sindex.R
import com.qualeza.sindex.model.common.leka.LekaItemBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Instalment plans of PayDialog: count and monthly amount; the checked plan is highlighted.
 */
class PayAdapter(data: List<LekaItemBean>) :
    BaseQuickAdapter<LekaItemBean, BaseViewHolder>(R.layout.base_item_pay, data) {

    override fun convert(helper: BaseViewHolder, item: LekaItemBean) {
        // The template prints the values as they are, so fq_num 12 and mon_pay 99.5 give "12期
        // ¥99.5/期".
        helper.setText(R.id.base_pay_item_text, "${item.fq_num}期 ¥${item.mon_pay}/期")
        helper.itemView.setBackgroundColor(if (item.isCheck) 0xFFFFE0E0.toInt() else 0xFFF2F2F2.toInt())
    }
}
