/*
 * Binds related items into list rows. Each row gets an image of fixed height, loaded through Glide
 * with rounded corners, plus the item name, a price whose text after the first character is
 * enlarged, and a size line. The image height is computed once in the constructor from the screen
 * width and shared by every row.
 */
package com.qualeza.sindex.biz.brandNew.product;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qualeza.sindex.R;
import com.qualeza.sindex.model.brandNew.product.RelatedSecondBean;
import com.easemob.easeui.glide.GlideApp;
import com.peltatec.base.util.DisplayUtils;

public class RelatedSecondAdapter extends BaseQuickAdapter<RelatedSecondBean, BaseViewHolder> {
  private int imageSize;

  public RelatedSecondAdapter() {
    super(R.layout.item_related_second);
    // A screen width of 1080 gives (1080 - 50) / 2 = 515 for every row's image height.
    imageSize = (DisplayUtils.getScreenWidth() - 50) / 2;
  }

  @Override protected void convert(BaseViewHolder helper, RelatedSecondBean item) {
    ImageView imageView = helper.getView(R.id.item_related_second_image);
    // The cast needs the image's parent in the item layout to be a LinearLayout. The width then
    // fills the row and the height is set to imageSize.
    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    layoutParams.height = imageSize;
    imageView.setLayoutParams(layoutParams);
    // RoundedCorners takes its radius in pixels, so the corners are rounded by 5 px whatever the
    // screen density.
    GlideApp.with(mContext)
        .load(item.sku_image_url)
        .placeholder(R.drawable.image_default_bg)
        .transform(new RoundedCorners(5))
        .into(imageView);

    helper.setText(R.id.item_related_second_text_name, item.sku_name);

    SpannableString price = new SpannableString(mContext.getString(R.string.unit_price, item.price));
    // With dip set to true the size is 16 dp. The span starts at index 1, so the first character
    // keeps the view's own text size.
    price.setSpan(new AbsoluteSizeSpan(16, true), 1, price.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    helper.setText(R.id.item_related_second_text_price, price);
    helper.setText(R.id.item_related_second_text_size, mContext.getString(R.string.unit_size, item.size));
  }
}
