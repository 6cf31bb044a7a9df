/*
 * Binds withdrawal records to rows of the item_withdraw_record layout; BaseQuickAdapter calls
 * convert once for each item it shows. The adapter is built with a null data list, so records have
 * to be handed to the base adapter afterwards.
 */
package com.qualeza.sindex.biz.personal.trade;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qualeza.sindex.R;
import com.qualeza.sindex.model.personal.trade.WithdrawRecordBean;

public class WithdrawAdaapter extends BaseQuickAdapter<WithdrawRecordBean, BaseViewHolder> {

    public WithdrawAdaapter() {
        super(R.layout.item_withdraw_record, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, WithdrawRecordBean item) {
        helper.setText(R.id.item_withdraw_text_name, item.status_name);
        helper.setText(R.id.item_withdraw_text_time, item.time);
        // The amount goes into the unit_price string resource as a format argument, so how the
        // price text looks is set in resources.
        helper.setText(R.id.item_withdraw_text_price, mContext.getString(R.string.unit_price, item.amount));
    }
}
