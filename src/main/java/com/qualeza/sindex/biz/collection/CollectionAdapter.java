/*
 * Binds saved products into item_collection rows: a Glide image with a placeholder, the name, the
 * formatted price, the size, and a price-change line. The color and arrow icon of that line follow
 * the sign of price_diff. Both arrow drawables are loaded once in the constructor and shared by
 * every row.
 */
package com.qualeza.sindex.biz.collection;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qualeza.sindex.R;
import com.qualeza.sindex.model.collection.CollectionBean;
import com.easemob.easeui.glide.GlideApp;

public class CollectionAdapter extends BaseQuickAdapter<CollectionBean, BaseViewHolder> {
  private Drawable increaseIcon;
  private Drawable lessIcon;

  public CollectionAdapter(Context context) {
    super(R.layout.item_collection);
    increaseIcon = loadDrawable(context, R.drawable.collection_increase);
    lessIcon = loadDrawable(context, R.drawable.collection_less);
  }

  /**
   * Resolves colors through mContext, which the base adapter provides when rows are bound, so it
   * is only used inside convert.
   */
  private int getColor(int resId) {
    return ContextCompat.getColor(mContext, resId);
  }

  /**
   * Bounds are set here because setCompoundDrawables draws a drawable at its current bounds, and
   * without them the icon would have zero size.
   */
  private Drawable loadDrawable(Context context, int resId) {
    Drawable drawable = ContextCompat.getDrawable(context, resId);
    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    return drawable;
  }

  @Override protected void convert(BaseViewHolder helper, CollectionBean item) {
    ImageView imageView = helper.getView(R.id.collection_image);
    GlideApp.with(mContext).load(item.sku_image_url).placeholder(R.drawable.image_default_bg).into(imageView);
    helper.setText(R.id.collection_text_name, item.sku_name);
    //价格
    helper.setText(R.id.collection_text_price, mContext.getString(R.string.unit_price, item.price));
    //涨幅
    TextView amplitudeView = helper.getView(R.id.collection_text_amplitude);
    // The sign picks the color and icon, while the text shows the magnitude. For example, a
    // price_diff of -12 shows 12 through unit_price, in green, with the less icon. A value of 0
    // clears the text and the icon.
    if (item.price_diff > 0) {
      amplitudeView.setText(mContext.getString(R.string.unit_price, "" + Math.abs(item.price_diff)));
      amplitudeView.setTextColor(getColor(R.color.colorAccent));
      amplitudeView.setCompoundDrawables(increaseIcon, null, null, null);
    } else if (item.price_diff < 0) {
      amplitudeView.setText(mContext.getString(R.string.unit_price, "" + Math.abs(item.price_diff)));
      amplitudeView.setTextColor(getColor(R.color.color_text_green));
      amplitudeView.setCompoundDrawables(lessIcon, null, null, null);
    } else {
      amplitudeView.setText("");
      amplitudeView.setCompoundDrawables(null, null, null, null);
    }
    //鞋码
    helper.setText(R.id.collection_text_size, mContext.getString(R.string.unit_size, item.size));
  }

  /**
   * Each shared drawable keeps a callback to the last view it was set on. Clearing both drops
   * those view references when the list lets go of this adapter.
   */
  @Override public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
    increaseIcon.setCallback(null);
    lessIcon.setCallback(null);
  }
}
