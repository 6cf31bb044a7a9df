/*
 * Binds the tiles of an image-picking grid. Position 0 is the cover tile, the last position is a
 * trailing tile, and the positions between hold picked images. Each bean's viewType selects one of
 * two layouts. Type 1 tiles carry a delete button that removes the tile in place and reports the
 * removed image's index to an optional listener.
 */
package com.qualeza.sindex.view.grideImage;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.qualeza.sindex.R;
import com.qualeza.sindex.model.secondHand.sale.AddPickImageBean;
import com.peltatec.base.util.DisplayUtils;
import com.easemob.easeui.glide.GlideApp;

import java.util.List;

public class GrideImageAdapter extends BaseQuickAdapter<AddPickImageBean, BaseViewHolder> {

    public GrideImageAdapter(List<AddPickImageBean> datas) {
        super(datas);

        // Only types 0 and 1 are registered below, mapping to the cover layout and the delete
        // layout.
        setMultiTypeDelegate(new MultiTypeDelegate<AddPickImageBean>() {
            @Override
            protected int getItemType(AddPickImageBean item) {
                return item.viewType;
            }
        });
        getMultiTypeDelegate()
                .registerItemType(0, R.layout.item_add_pick_image_conver)
                .registerItemType(1, R.layout.item_add_pick_image_delete);
    }

    @Override
    protected void convert(BaseViewHolder holder, AddPickImageBean item) {
        switch (holder.getItemViewType()) {
            case 0:
                // The caption and subscript appear only on the cover tile, and only once it holds
                // an image.
                boolean isText = holder.getLayoutPosition() == 0 && !TextUtils.isEmpty(item.image) ;
                holder.setVisible(R.id.item_add_pick_text, isText);
                holder.setVisible(R.id.item_add_pick_conver_subscript, isText);
                break;
            case 1:
               final ImageButton deleteButton = holder.getView(R.id.item_add_pick_delete);
               deleteButton.setOnClickListener(v -> {
                   // The position is read at click time rather than bind time, so it reflects
                   // earlier removals. The listener gets position - 1 because the cover occupies
                   // position 0, e.g. removing layout position 3 reports 2.
                   int position = holder.getLayoutPosition();
                   mData.remove(position);
                   notifyItemRemoved(position);
                   if (deleteListener != null) {
                       deleteListener.onDelete(position - 1);
                   }
               });
               // The trailing tile never shows a delete button.
               deleteButton.setVisibility(holder.getLayoutPosition() == mData.size() - 1 ? View.GONE : View.VISIBLE);
                break;
        }

        ImageView imageView = holder.getView(R.id.item_add_pick_image);
        RequestBuilder<Drawable> builder = null;

        // An empty cover and the trailing tile show fixed drawables padded by 40 px. Every other
        // tile, including a cover that has an image, loads its image with 4dp rounded corners.
        if (holder.getLayoutPosition() == 0 && TextUtils.isEmpty(item.image)) {
            imageView.setPadding(40, 40, 40, 40);
            builder = GlideApp.with(mContext).load(R.drawable.second_sale_conver);
        } else if (holder.getLayoutPosition() == mData.size() - 1) {
            imageView.setPadding(40, 40, 40, 40);
            builder = GlideApp.with(mContext).load(R.drawable.second_sale_picture);
        } else {
            imageView.setPadding(0, 0, 0, 0);
            builder = GlideApp.with(mContext)
                    .load(item.image)
                    .placeholder(R.drawable.image_default_bg)
                    .transform(new RoundedCorners(DisplayUtils.dp2px(4)));
        }
        builder.into(imageView);
    }



    /**
     * Optional; while it is null, deletions still update the list but notify no one.
     */
    private OnImageDeleteListener deleteListener;

    public void setOnDeleteListener(OnImageDeleteListener listener) {
        this.deleteListener = listener;
    }

    public interface OnImageDeleteListener {

        void onDelete(int position);
    }
}
