/*
 * Shows a list of stencil images, binding each entry into the single item_image_stencil layout by
 * loading its drawable resource id through Glide.
 */
package com.qualeza.sindex.biz.second.sale;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qualeza.sindex.R;
import com.qualeza.sindex.model.brandNew.sale.ImageStencilBean;
import com.easemob.easeui.glide.GlideApp;

import java.util.List;

public class ImageStencilAdapter extends BaseQuickAdapter<ImageStencilBean, BaseViewHolder> {
    public ImageStencilAdapter(List<ImageStencilBean> data) {
        super(R.layout.item_image_stencil, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ImageStencilBean item) {
        ImageView imageView = helper.getView(R.id.item_stencil_image);
        // Glide decodes the drawable from its resource id and cancels any earlier load on this
        // view when a recycled row is rebound.
        GlideApp.with(mContext).load(item.drawableResId).into(imageView);
    }
}
