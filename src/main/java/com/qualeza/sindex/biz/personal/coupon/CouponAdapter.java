/*
 * Binds CouponBean items to a layout chosen by the item's status. Unused coupons get the effective
 * layout with a check mark when their id equals selectedId. Used and invalid coupons share the
 * invalid layout and show the status name. The price text enlarges everything after its first
 * character.
 */
package com.qualeza.sindex.biz.personal.coupon;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.qualeza.sindex.R;
import com.qualeza.sindex.model.personal.CouponBean;

public class CouponAdapter extends BaseQuickAdapter<CouponBean, BaseViewHolder> {
    /**
     * Id drawn with the check mark. It defaults to 0, so no row is checked unless a caller sets it
     * or an item has id 0.
     */
    private int selectedId;


    public CouponAdapter() {
        super(null);
        setMultiTypeDelegate(new MultiTypeDelegate<CouponBean>() {
            @Override
            protected int getItemType(CouponBean entity) {
                // The status value doubles as the view type, so it must match one of the types
                // registered below.
                return entity.status;
            }
        });
        getMultiTypeDelegate()
                .registerItemType(CouponBean.STATE_UNUSED, R.layout.item_coupon_effective)
                .registerItemType(CouponBean.STATE_USED, R.layout.item_coupon_invalid)
                .registerItemType(CouponBean.STATE_INVALID, R.layout.item_coupon_invalid);
    }

    public void setSelectedId(int id) {
        this.selectedId = id;
    }

    @Override
    protected void convert(BaseViewHolder holder, CouponBean item) {
        SpannableString amount = new SpannableString(mContext.getString(R.string.unit_price, item.amount));
        // The span covers index 1 to the end at 28 dp, so only the first character of the
        // formatted price keeps the default size.
        amount.setSpan(new AbsoluteSizeSpan(28, true), 1, amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.setText(R.id.item_coupon_text_price, amount);
        holder.setText(R.id.item_coupon_text_condition, item.use_condition);
        holder.setText(R.id.item_coupon_text_expire_date, item.expire_info);
        switch (holder.getItemViewType()){
            case CouponBean.STATE_UNUSED:
                // Resource 0 clears the image, so a recycled row that was checked before does not
                // keep its check mark.
                holder.setImageResource(R.id.item_coupon_image_check, selectedId == item.id ? R.drawable.svg_check_circle_checked : 0);
                break;
            case CouponBean.STATE_USED:
            case CouponBean.STATE_INVALID:
                holder.setText(R.id.item_coupon_text_state, item.status_name);
                break;
        }
    }
}
