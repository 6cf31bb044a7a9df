/*
 * Binds one second-hand listing to a grid cell. The cell shows a cover image whose height equals
 * the cell width, the name with a tie icon when the listing has a zip_tie_code, the price with
 * enlarged digits, and the size. tieIcon is created and sized in onAttachedToRecyclerView, which
 * runs before any cell is bound, so convert can hand it to the name text directly.
 */
package com.qualeza.sindex.biz.second.product;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qualeza.sindex.R;
import com.qualeza.sindex.model.secondHand.product.SecondProductBean;
import com.easemob.easeui.glide.GlideApp;
import com.peltatec.base.app.AppContext;
import com.peltatec.base.util.DisplayUtils;

public class SecondAdapter extends BaseQuickAdapter<SecondProductBean, BaseViewHolder> {

    /**
     * Screen width minus three 15dp gaps, halved for two columns. At 1080px and 3x density that is
     * (1080 − 135) / 2 = 472px.
     */
    private int itemSize = (DisplayUtils.screenWidth() -
            DisplayUtils.dp(15.0F) * 3) / 2;

    private Drawable tieIcon;

    public SecondAdapter() {
        super(R.layout.item_second_hand, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, SecondProductBean item) {
        ImageView imageView = helper.getView(R.id.item_second_hand_image);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // Setting the height to the column width makes the cover roughly square.
        params.height = itemSize;
        imageView.setLayoutParams(params);
        GlideApp.with(mContext)
                .load(item.sku_image_url)
                .centerCrop()
                .placeholder(R.drawable.image_default_bg)
                .transform(new CenterCrop(), new RoundedCorners(10))
                .thumbnail(0.1f)
                .override(200)

                .into(imageView);

        TextView nameText = helper.getView(R.id.item_second_hand_text_name);
        nameText.setText(item.sku_name);
        // An empty or null code gives null, which also clears an icon left on a recycled view.
        Drawable drawable = TextUtils.isEmpty(item.zip_tie_code) ? null : tieIcon;
        nameText.setCompoundDrawables(drawable, null, null, null);
        SpannableString spannableString = new SpannableString(mContext.getString(R.string.unit_price,
                item.price));
        // Enlarges everything after the first character of the formatted price to 16dip, leaving
        // the first character at its normal size.
        spannableString.setSpan(new AbsoluteSizeSpan(16, true),
                1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        helper.setText(R.id.item_second_hand_text_price, spannableString);

        helper.setText(R.id.item_second_hand_text_size, mContext.getString(R.string.unit_size,
                item.size));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        tieIcon = ContextCompat.getDrawable(AppContext.get(), R.drawable.order_buckle_default);
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set here or
        // the icon would not show.
        tieIcon.setBounds(0, 0, DisplayUtils.dp(15.0F), DisplayUtils.dp(15.0F));
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        tieIcon.setCallback(null);
    }
}
