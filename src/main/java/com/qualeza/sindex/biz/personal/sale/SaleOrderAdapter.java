/*
 * Binds sale-order beans into rows and sets up each row's action buttons from the order status and
 * the adapter's mode. The owner configures the adapter through setMode, setType and
 * setActionListener before data arrives. The type decides whether the status label shows, and the
 * mode picks the button rules in setupButtons. A button either opens order detail through
 * IntentNavigator or reports a cancel to the listener with the order id and row position. As in
 * the for-sale list, one zip-tie icon is built on attach and shared by rows that have a zip-tie
 * code.
 */
package com.qualeza.sindex.biz.personal.sale;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qualeza.sindex.R;
import com.qualeza.sindex.model.personal.sale.SaleOrderBean;
import com.qualeza.sindex.utils.IntentNavigator;
import com.easemob.easeui.glide.GlideApp;
import com.peltatec.base.app.AppContext;
import com.peltatec.base.util.DisplayUtils;
import com.google.android.material.button.MaterialButton;

/**
 * 出售订单的适配器
 */
public class SaleOrderAdapter extends BaseQuickAdapter<SaleOrderBean, BaseViewHolder> {
    /**
     * The order category. Only "done" makes the status label visible.
     */
    private String type;
    /**
     * Selects the button rules. Values 1 and 0 are handled, and any other value leaves the buttons
     * untouched.
     */
    private int mode;
    private OrderActionListener actionListener;
    private Drawable zipTieIcon;

    public SaleOrderAdapter() {
        super(R.layout.item_sale_order, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, SaleOrderBean item) {
        TextView state = helper.getView(R.id.item_sale_order_text_state);
        state.setText(item.status_name);
        // Status 7 puts the label in the selected state and other statuses clear it, which matters
        // for recycled rows.
        state.setSelected(item.status == 7);
        state.setVisibility(TextUtils.equals(type, "done") ? View.VISIBLE : View.GONE);
        ImageView photo = helper.getView(R.id.item_sale_order_image);
        GlideApp.with(mContext).load(item.sku_image_url).placeholder(R.drawable.image_default_bg).into(photo);
        TextView title = helper.getView(R.id.item_sale_order_text_name);
        title.setText(item.sku_name);
        title.setCompoundDrawables(TextUtils.isEmpty(item.zip_tie_code) ? null : zipTieIcon, null, null, null);
        helper.setText(R.id.item_sale_order_text_kind, item.sale_kind_name);
        helper.setText(R.id.item_sale_order_text_price, mContext.getString(R.string.unit_price, item.price));
        helper.setText(R.id.item_sale_order_text_size, mContext.getString(R.string.unit_size, item.size));
        // Passes the layout position at bind time. The cancel callback reports that value, so rows
        // must be rebound after removals to keep it current.
        setupButtons(helper.getView(R.id.item_sale_order_btn_cancel),
                helper.getView(R.id.item_sale_order_btn_ship),
                item.status,
                item.id,
                helper.getLayoutPosition());
    }

    /**
     * Mode 1 by status: 1 shows cancel, which reports to actionListener, plus "去付款", which opens
     * order detail. 2 or 5 shows only the detail button. 9 keeps only the button, labelled "细节确认",
     * which opens order detail; any other status hides both. Mode 0 shows the detail button only for status 2.
     */
    private void setupButtons(MaterialButton cancel, MaterialButton handle, int status, int orderId, final int position) {
        // Example: mode 0 with status 2 shows only the detail button, while mode 0 with status 5
        // hides both.
        switch (mode) {
            case 1:
                if (status == 1) {
                    cancel.setOnClickListener(v -> {
                        // The listener is optional. With none set, tapping cancel does nothing.
                        if (null != actionListener) {
                            actionListener.onOrderAction(orderId, position);
                        }
                    });
                    handle.setText("去付款");
                    handle.setOnClickListener(v -> IntentNavigator.openOrderDetail(mContext, orderId));
                } else if (status == 2 || status == 5) {
                    setupSingleButton(handle, cancel, View.GONE, orderId);
                } else {
                    cancel.setVisibility(View.GONE);
                    if (status != 9) {
                        handle.setVisibility(View.GONE);
                    } else {
                        handle.setText("细节确认");
                        handle.setOnClickListener(v -> IntentNavigator.openOrderDetail(mContext, orderId));
                    }
                }
                break;
            case 0:
                setupSingleButton(handle, cancel, status == 2 ? View.VISIBLE : View.GONE, orderId);
                break;
            default:
                break;
        }
    }

    private void setupSingleButton(MaterialButton target, MaterialButton other, int visibility, final int orderId) {
        target.setVisibility(visibility);
        // A click listener is attached only when the button will show. A hidden button keeps
        // whatever listener it had.
        if (visibility == View.VISIBLE) {
            target.setOnClickListener(v -> IntentNavigator.openOrderDetail(mContext, orderId));
        }
        // The other button is always hidden, so the single-button paths never show cancel.
        other.setVisibility(View.GONE);
    }


    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setActionListener(OrderActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        zipTieIcon = ContextCompat.getDrawable(AppContext.get(), R.drawable.order_buckle_default);
        zipTieIcon.setBounds(0, 0, DisplayUtils.dp2px(15.0F), DisplayUtils.dp2px(15.0F));
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Unhooks the shared drawable from the last view it invalidated.
        zipTieIcon.setCallback(null);
    }

    /**
     * Implemented by the owner to act on cancel taps. The position is the one captured when the
     * row was bound.
     */
    public interface OrderActionListener {
        void onOrderAction(int orderId, int position);
    }
}
