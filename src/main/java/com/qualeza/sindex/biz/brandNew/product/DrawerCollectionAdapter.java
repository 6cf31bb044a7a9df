/*
 * Shows SKU sizes with their prices as checkable rows and writes each checkbox's state straight
 * back into its SkuSizeBean.isChecked, so the chosen sizes can be read from the adapter's data.
 */
package com.qualeza.sindex.biz.brandNew.product;

import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qualeza.sindex.R;
import com.qualeza.sindex.model.brandNew.product.SkuSizeBean;

public class DrawerCollectionAdapter extends BaseQuickAdapter<SkuSizeBean, BaseViewHolder> {

    public DrawerCollectionAdapter() {
        super(R.layout.item_drawer_collection, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, SkuSizeBean item) {

        helper.setText(R.id.item_drawer_collect_text_size, item.size);
        CheckBox checkBox = helper.getView(R.id.item_drawer_collect_cb);

        // The price is formatted through the unit_price string resource.
        checkBox.setText(mContext.getString(R.string.unit_price, item.price));
        checkBox.setChecked(item.isChecked);
        // A click listener, not a checked-change listener, so the setChecked call above does not
        // write back; it is set again on every bind so a recycled row updates the item it
        // currently shows.
        checkBox.setOnClickListener(v -> item.isChecked = checkBox.isChecked());
    }
}
