/*
 * Binds recommended shoe items to rows showing a rounded, center-cropped image, the SKU name, a
 * formatted price and a size label. The image height is computed once from the screen width in the
 * constructor and applied to every bound row.
 */
package com.qualeza.sindex.biz.second;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qualeza.sindex.R;
import com.qualeza.sindex.model.secondHand.index.RecommendBean;
import com.easemob.easeui.glide.GlideApp;
import com.peltatec.base.util.DisplayUtils;

/**
 * Description: 推荐鞋子Adapter
 */

public class RecommendShoeAdapter extends BaseQuickAdapter<RecommendBean, BaseViewHolder> {
    private int imageSize;

    public RecommendShoeAdapter() {
        super(R.layout.item_recommend_shoe, null);
        // Fits two images and three 15dp gaps across the screen. On a 1080px screen at density 3,
        // 15dp is 45px, so (1080 - 135) / 2 gives 472px after integer division.
        imageSize = (DisplayUtils.getScreenWidth() - DisplayUtils.dp2px(15f) * 3) / 2;
    }

    @Override
    protected void convert(BaseViewHolder helper, RecommendBean item) {
        ImageView imageView = helper.getView(R.id.item_index_shoe_image);
        // The cast requires the image's parent to be a LinearLayout. The width fills the parent
        // and the height is forced to imageSize.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = imageSize;
        imageView.setLayoutParams(params);

        GlideApp.with(mContext)
                .load(item.image_url)
                .centerCrop()
                .placeholder(R.drawable.image_default_bg)
                .transform(new CenterCrop(), new RoundedCorners(5))
                .into(imageView);
        helper.setText(R.id.item_index_shoe_text_name, item.sku_name);

        SpannableString priceSpan = new SpannableString(mContext.getString(R.string.unit_price, item.price));
        // Sets the text from index 1 to the end to 16dp, where the true flag means dip, and leaves
        // the first character at its layout size.
        priceSpan.setSpan(new AbsoluteSizeSpan(16, true), 1, priceSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        helper.setText(R.id.item_index_shoe_text_price, priceSpan);

        helper.setText(R.id.item_index_shoe_text_size, mContext.getString(R.string.unit_size, item.size));
    }
}
