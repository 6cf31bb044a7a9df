/*
 * Binds each listing bean into one row of the for-sale list: image through Glide, then name, kind,
 * quantity, price, size and status text. One zip-tie icon drawable is built when the adapter is
 * attached to a RecyclerView. Every row whose bean has a non-empty zip_tie_code shares that icon,
 * and it is unhooked again on detach.
 */
package com.qualeza.sindex.biz.personal.sale;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qualeza.sindex.R;
import com.qualeza.sindex.model.personal.sale.InSaleBean;
import com.easemob.easeui.glide.GlideApp;
import com.peltatec.base.app.AppContext;
import com.peltatec.base.util.DisplayUtils;

/**
 * 出售中的适配器
 */
public class InSaleAdapter extends BaseQuickAdapter<InSaleBean, BaseViewHolder> {
    /**
     * Shared by all rows. It stays null until onAttachedToRecyclerView runs.
     */
    private Drawable zipTieIcon;

    public InSaleAdapter() {
        super(R.layout.item_insale, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, InSaleBean item) {
        ImageView thumb = helper.getView(R.id.item_insale_image);
        GlideApp.with(mContext).load(item.sku_image_url).placeholder(R.drawable.image_default_bg).into(thumb);
        TextView title = helper.getView(R.id.item_insale_text_name);
        title.setText(item.sku_name);
        // The icon is set as the left drawable only when a zip-tie code is present. Passing null
        // clears an icon left over from a recycled row.
        title.setCompoundDrawables(TextUtils.isEmpty(item.zip_tie_code) ? null : zipTieIcon, null, null, null);
        helper.setText(R.id.item_insale_text_kind, item.kind_name);
        helper.setText(R.id.item_insale_text_quantity, mContext.getString(R.string.unit_quantity, item.count));
        helper.setText(R.id.item_insale_text_price, mContext.getString(R.string.unit_price, item.price));
        helper.setText(R.id.item_insale_text_size, mContext.getString(R.string.unit_size, item.size));
        helper.setText(R.id.item_insale_text_status, item.status_name);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        zipTieIcon = ContextCompat.getDrawable(AppContext.get(), R.drawable.order_buckle_default);
        // setCompoundDrawables draws with the drawable's own bounds, so a 15dp square is fixed
        // here once for every row.
        zipTieIcon.setBounds(0, 0, DisplayUtils.dp2px(15.0F), DisplayUtils.dp2px(15.0F));
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Drops the drawable's callback reference to the view it was last drawn in.
        zipTieIcon.setCallback(null);
    }

}
