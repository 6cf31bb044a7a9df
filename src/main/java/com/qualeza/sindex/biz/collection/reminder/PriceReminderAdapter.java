/*
 * Binds each `PriceNoticeBean` into an `item_price_notice` row: a Glide-loaded product image with
 * a placeholder, the name, the current price and size through formatted string resources, and the
 * notice price set as is.
 */
package com.qualeza.sindex.biz.collection.reminder;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qualeza.sindex.R;
import com.qualeza.sindex.model.priceNotice.PriceNoticeBean;
import com.easemob.easeui.glide.GlideApp;

public class PriceReminderAdapter extends BaseQuickAdapter<PriceNoticeBean, BaseViewHolder> {
    public PriceReminderAdapter() {
        // Starts with no data; `PriceReminderActivity` fills it with `setNewData` and `addData`.
        super(R.layout.item_price_notice, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, PriceNoticeBean item) {
        ImageView imageView = helper.getView(R.id.price_notice_image);
        GlideApp.with(mContext).load(item.sku_image_url).placeholder(R.drawable.image_default_bg).into(imageView);
        helper.setText(R.id.price_notice_text_name, item.sku_name);
        helper.setText(R.id.price_notice_text_price, mContext.getString(R.string.unit_price, item.current_price));
        TextView textView = helper.getView(R.id.price_notice_text_notice);
        // Unlike the price and size fields, `notice_price` is set directly with no unit format.
        textView.setText(item.notice_price);
        helper.setText(R.id.price_notice_text_size, mContext.getString(R.string.unit_size, item.size));
    }
}
