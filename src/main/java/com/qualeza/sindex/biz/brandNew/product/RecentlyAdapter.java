/*
 * Binds recent deal records into rows, picking one of two row layouts for each item from its
 * viewType; both layouts are filled through the same size and time view ids.
 */
package com.qualeza.sindex.biz.brandNew.product;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.qualeza.sindex.R;
import com.qualeza.sindex.model.brandNew.product.ProductDealBean;

public class RecentlyAdapter extends BaseQuickAdapter<ProductDealBean, BaseViewHolder> {

    public RecentlyAdapter() {
        super(null);
        setMultiTypeDelegate(new MultiTypeDelegate<ProductDealBean>() {
            @Override
            protected int getItemType(ProductDealBean entity) {
                // viewType must be one of the two types registered below.
                return entity.viewType;
            }
        });
        getMultiTypeDelegate()
                .registerItemType(ProductDealBean.TYPE_DEFAULT, R.layout.item_product_recently)
                .registerItemType(ProductDealBean.TYPE_RECENTLY, R.layout.item_list_recently);
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductDealBean item) {
        // Both registered layouts need these two ids, since every item is bound the same way
        // whatever its type.
        helper.setText(R.id.item_recently_size, item.size);
        helper.setText(R.id.item_recently_time, item.time);
    }
}
