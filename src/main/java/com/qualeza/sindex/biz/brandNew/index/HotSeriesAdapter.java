/*
 * Binds each hot-series entry to a grid cell by loading its series_image into the cell's image
 * view through Glide, with a default background shown while the image loads.
 */
package com.qualeza.sindex.biz.brandNew.index;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qualeza.sindex.R;
import com.qualeza.sindex.model.brandNew.index.SeriesBean;
import com.easemob.easeui.glide.GlideApp;

public class HotSeriesAdapter extends BaseQuickAdapter<SeriesBean, BaseViewHolder> {


    public HotSeriesAdapter() {
        // The list starts empty (null data); IndexFragment fills it with setNewData once the index
        // response arrives.
        super(R.layout.item_hot_series, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, SeriesBean item) {

        ImageView imageView = helper.getView(R.id.item_hot_series_image);

        GlideApp.with(mContext)
                .load(item.series_image)
                .placeholder(R.drawable.image_default_bg)
                .into(imageView);
    }
}
