/*
 * Binds one product SKU per grid cell: convert sizes the image view from the screen width, loads
 * the image through Glide with a placeholder and a 0.1 thumbnail, and fills the name, price and
 * mark text from the bean.
 */
package com.qualeza.sindex.biz.brandNew.index

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.qualeza.sindex.R
import com.qualeza.sindex.model.brandNew.product.ItemSkuBean
import com.peltatec.base.util.DisplayUtils
import com.easemob.easeui.glide.GlideApp

class IndexAdapter : BaseQuickAdapter<ItemSkuBean, BaseViewHolder>(R.layout.item_index) {
  private val mCorners: BitmapTransformation by lazy { RoundedCorners(5) }

  override fun convert(holder: BaseViewHolder, bean: ItemSkuBean) {
    val itemLin = holder.getView<ImageView>(R.id.item_index_popular_image)
    val layoutParams = itemLin.layoutParams
    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
    // The height is half the screen width minus 66dp; on a 1080px-wide screen where 66dp comes to
    // 198px, that gives 540 - 198 = 342px.
    layoutParams.height = (DisplayUtils.getScreenWidth(mContext)) / 2 - DisplayUtils.dp2px(66f)
    itemLin.layoutParams = layoutParams
    GlideApp.with(mContext).load(bean.image_url).placeholder(R.drawable.image_default_bg).transform().thumbnail(0.1f).into(itemLin)
    holder.setText(R.id.item_index_popular_name, bean.name)
    // A price of zero or less is shown as "--" inside the unit_price format instead of the number.
    val priceStr = mContext.getString(R.string.unit_price, if (bean.price.toFloat() > 0) bean.price else "--")
    val priceSpannable = SpannableString(priceStr)
    // Enlarge the price digits, leaving the leading currency sign as is
    priceSpannable.setSpan(AbsoluteSizeSpan(16, true), 1, priceSpannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    holder.setText(R.id.item_index_popular_price, priceSpannable)
    holder.setText(R.id.weflower_text,bean.weihua_mark)
  }
}
