/*
 * Binds each of a listing's extra image urls to a grid cell. It caps the image view at itemSize in
 * both directions and loads the image center-cropped with rounded corners.
 */
package com.qualeza.sindex.biz.second.product;

import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qualeza.sindex.R;
import com.easemob.easeui.glide.GlideApp;
import com.easemob.easeui.glide.RoundTransform;
import com.peltatec.base.util.DisplayUtils;

public class SecondDetailAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Subtracts 40 raw pixels rather than dp. On a 1080px-wide screen the result is (1080 − 40) /
     * 2 = 520.
     */
    private int itemSize = (DisplayUtils.screenWidth() - 40) / 2;

    public SecondDetailAdapter() {
        super(R.layout.item_second_detail, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ImageView imageView = helper.getView(R.id.item_second_detail_image);
        imageView.setMaxWidth(itemSize);
        imageView.setMaxHeight(itemSize);
        GlideApp.with(mContext)
                .load(item)
                .centerCrop()
                .transform(new CenterCrop(), new RoundTransform(10, 0))
                .placeholder(R.drawable.image_default_bg)
                .into(imageView);
    }


}
