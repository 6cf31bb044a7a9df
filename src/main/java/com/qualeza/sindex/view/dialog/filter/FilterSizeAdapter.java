/*
 * Renders each SizesBean as one text button and shows its isCheck flag through colours. Checked
 * items get the accent background with white text. All others get a fixed light grey background
 * with black text.
 */
package com.qualeza.sindex.view.dialog.filter;

import android.graphics.Color;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qualeza.sindex.R;
import com.qualeza.sindex.model.secondHand.product.SizesBean;

import java.util.List;

/**
 * Filter second sizes.
 */
public class FilterSizeAdapter extends BaseQuickAdapter<SizesBean, BaseViewHolder> {
    public FilterSizeAdapter(List<SizesBean> list) {
        super(R.layout.item_filter_size, list);
    }

    /**
     * Turns a colour resource id into a colour value using the adapter's mContext.
     */
    private int getColor(int id) {
        return ContextCompat.getColor(mContext, id);
    }

    @Override
    protected void convert(BaseViewHolder helper, SizesBean item) {
        TextView textView = helper.getView(R.id.item_filter_size_btn);
        textView.setText(item.name);
        // Both background and text colour are set on every bind, so a recycled view never keeps
        // the previous item's colours.
        textView.setBackgroundColor(item.isCheck ? getColor(R.color.colorAccent) : Color.parseColor("#F3F3F4"));
        textView.setTextColor(item.isCheck ? Color.WHITE : getColor(R.color.color_text_black));
    }

}
