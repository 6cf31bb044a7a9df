/*
 * Binds each SkuSizeBean in the price reminder dialog's horizontal size row to one TextView
 * showing its size. isChecked picks accent text and an accent stroke, otherwise black text and a
 * gray stroke. The dialog flips isChecked and asks for a rebind of the row.
 */
package com.qualeza.sindex.view.dialog.notice;

import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qualeza.sindex.R;
import com.qualeza.sindex.model.brandNew.product.SkuSizeBean;

import java.util.List;

public class PriceReminderAdapter extends BaseQuickAdapter<SkuSizeBean, BaseViewHolder> {

    public PriceReminderAdapter(@Nullable List<SkuSizeBean> data) {
        super(R.layout.item_dialog_price_reminder, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SkuSizeBean item) {
        TextView textView = helper.getView(R.id.item_dialog_price_reminder_text);
        textView.setText(item.size);
        textView.setTextColor(getColor(item.isChecked ? R.color.colorAccent : R.color.color_text_black));
        textView.setBackgroundResource(item.isChecked ? R.drawable.shape_stroke_accent : R.drawable.shape_stroke_gray);
    }

    /**
     * Resolves a color resource against the adapter's mContext through ContextCompat.
     */
    private int getColor(@ColorRes int resId) {
        return ContextCompat.getColor(mContext, resId);
    }
}
