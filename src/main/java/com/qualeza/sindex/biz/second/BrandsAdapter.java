/*
 * Binds each brand item to a row that shows only its image. The image is loaded from image_url
 * with Glide, and a default background shows while it loads.
 */
package com.qualeza.sindex.biz.second;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qualeza.sindex.R;
import com.qualeza.sindex.model.secondHand.index.BrandBean;
import com.easemob.easeui.glide.GlideApp;

/**
 * Description: 品牌Adapter
 */

public class BrandsAdapter extends BaseQuickAdapter<BrandBean, BaseViewHolder> {
    public BrandsAdapter() {
        // Starts with no items; null is passed in place of an initial list.
        super(R.layout.item_brand, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, BrandBean item) {
        ImageView imageView = helper.getView(R.id.item_brand_image);
        GlideApp.with(mContext)
                .load(item.image_url)
                .placeholder(R.drawable.image_default_bg)
                .into(imageView);
    }
}
