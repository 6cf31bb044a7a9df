/*
 * Shows a list of picked images in a RecyclerView, choosing one of two row layouts for each entry
 * from its viewType field. The constructor registers the type-to-layout mapping before any row is
 * bound. convert then loads each entry's image with Glide into a center-cropped, rounded
 * thumbnail.
 */
package com.qualeza.sindex.biz.second.sale;

import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.qualeza.sindex.R;
import com.qualeza.sindex.model.secondHand.sale.AddPickImageBean;
import com.easemob.easeui.glide.GlideApp;

import java.util.List;

public class AddPickImageAdapter extends BaseQuickAdapter<AddPickImageBean, BaseViewHolder> {
    public AddPickImageAdapter(List<AddPickImageBean> data) {
        super(data);
        setMultiTypeDelegate(new MultiTypeDelegate<AddPickImageBean>() {
            @Override
            protected int getItemType(AddPickImageBean entity) {
                return entity.viewType;
            }
        });
        // 0: cover image item, 1: normal image item
        getMultiTypeDelegate()
                .registerItemType(AddPickImageBean.TYPE_CONVER, R.layout.item_add_pick_image_conver)
                .registerItemType(AddPickImageBean.TYPE_IMAGE, R.layout.item_add_pick_image);
    }

    @Override
    protected void convert(BaseViewHolder helper, AddPickImageBean item) {
        // Both registered layouts must contain a view with this id, because convert looks it up
        // without checking the entry's type.
        ImageView imageView = helper.getView(R.id.item_add_pick_image);
        // The placeholder shows until item.image loads; cropping runs before the 10-pixel corner
        // rounding, so the corners are cut from the cropped frame.
        GlideApp.with(mContext).load(item.image).centerCrop().placeholder(R.drawable.image_default_bg).transform(new CenterCrop(), new RoundedCorners(10)).into(imageView);
    }
}
