/*
 * Shows an order's tracking history as a vertical timeline, one row per TrackBean, with three row
 * layouts chosen by the bean's view type. convert first draws the parts every layout shares: a
 * two-line time label and the connector lines and dot, which depend on where the row sits in the
 * list. It then fills the content for that row's type: plain text, text with a link to the
 * shipping page, or a defect report with a photo strip and, for users whose role is not "seller",
 * accept and reject buttons. Those buttons report to the ConfirmListener. role and the listener
 * are read only while a row is being bound, so rows bound before setRole or setConfirmListener
 * keep the old behaviour until they are bound again.
 */
package com.qualeza.sindex.biz.order.detail;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.qualeza.sindex.R;
import com.qualeza.sindex.biz.second.sale.AddPickImageAdapter;
import com.qualeza.sindex.model.order.detail.TrackBean;
import com.qualeza.sindex.model.secondHand.sale.AddPickImageBean;
import com.qualeza.sindex.photoBrower.ImageBean;
import com.qualeza.sindex.utils.IntentNavigator;

import java.util.List;

/**
 * Binds TrackBean rows, and for defect rows also builds a nested image list that shares one click
 * handler.
 */
public class ScheduleAdapter extends BaseQuickAdapter<TrackBean, BaseViewHolder> {

    /**
     * A single handler shared by the image adapters of all defect rows; it reads the image list
     * from whichever adapter reports the tap.
     */
    private OnItemClickListener imageClickListener;
    /**
     * Receives the accept or reject choice from defect rows; while it is null, those buttons do
     * nothing.
     */
    private ConfirmListener listener;
    /**
     * Decides the defect-row branch: only the exact value "seller" hides the buttons, and null or
     * any other value shows the buyer view.
     */
    private String role;

    public ScheduleAdapter(List<TrackBean> data) {
        super(data);
        // Each type-2 row gets its own image adapter in convert. Tapping a photo opens the viewer
        // on that row's image list, starting at the tapped position.
        imageClickListener = (adapter, view, position) -> {
            IntentNavigator.openImageViewer(
                    mContext,
                    ImageBean.createBeans(AddPickImageBean.getImageList(adapter.getData()), "")
                    , position);
        };
        setMultiTypeDelegate(new MultiTypeDelegate<TrackBean>() {
            @Override
            protected int getItemType(TrackBean trackBean) {
                // The layout of each row comes only from the bean's own view type, so the bean
                // must already carry one of the three registered types.
                return trackBean.getViewType();
            }
        });
        getMultiTypeDelegate().registerItemType(TrackBean.TYPE_TEXT, R.layout.item_order_track)
                .registerItemType(TrackBean.TYPE_EXPRESS, R.layout.item_order_express)
                .registerItemType(TrackBean.TYPE_DEFECT, R.layout.item_order_defect);
    }

    @Override
    protected void convert(BaseViewHolder helper, TrackBean item) {
        // The span starts at index 5 and runs to the end, so when md has five characters it covers
        // the newline and hm, and the second line is drawn at 10dp. If md is longer, part of it is
        // also shrunk, and the joined text must be at least five characters long or setSpan fails.
        SpannableString time = new SpannableString(item.md + "\n" + item.hm);
        time.setSpan(new AbsoluteSizeSpan(10, true), 5, time.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The ids used from here up to the switch are looked up in every row, so all three
        // registered layouts must contain them.
        helper.setText(R.id.item_order_track_text_time, time);
        // Every branch sets both connectors and the dot, because recycled views still carry the
        // state of the row they last showed. The first row has no line above it and gets the
        // marked dot. A list with only one row takes this branch, so its bottom line stays
        // visible.
        if (helper.getLayoutPosition() == 0) {
            helper.getView(R.id.item_order_track_view_top).setVisibility(View.INVISIBLE);
            helper.getView(R.id.item_order_track_view_bottom).setVisibility(View.VISIBLE);
            helper.getView(R.id.item_order_track_view_dot).setBackgroundResource(R.drawable.shape_track_dot_mark);
        } else {
            // The last row has no line below it. Middle rows show both lines so the timeline runs
            // unbroken.
            if (helper.getLayoutPosition() == mData.size() - 1) {
                helper.getView(R.id.item_order_track_view_top).setVisibility(View.VISIBLE);
                helper.getView(R.id.item_order_track_view_bottom).setVisibility(View.INVISIBLE);
            } else {
                helper.getView(R.id.item_order_track_view_top).setVisibility(View.VISIBLE);
                helper.getView(R.id.item_order_track_view_bottom).setVisibility(View.VISIBLE);
            }
            helper.getView(R.id.item_order_track_view_dot).setBackgroundResource(R.drawable.shape_track_dot_normal);
        }
        switch (helper.getItemViewType()) {
            case TrackBean.TYPE_TEXT:
                TextView state = helper.getView(R.id.item_order_track_text_state);
                // Only the first row's state text is set selected, so a state-aware style in the
                // layout can set it apart. Every later row is reset to unselected.
                state.setSelected(helper.getLayoutPosition() == 0);
                state.setText(item.text);
                break;
            case TrackBean.TYPE_EXPRESS:
                TextView stateExpress = helper.getView(R.id.item_order_express_text_state);
                stateExpress.setSelected(helper.getLayoutPosition() == 0);
                stateExpress.setText(item.text);
                View logistics = helper.getView(R.id.item_order_express_view_logistics);
                // The listener is replaced on each bind, so a recycled row opens the shipping page
                // of the item it shows now.
                logistics.setOnClickListener(view -> IntentNavigator
                        .openWeb(mContext, item.express_url, "查看物流", false));
                break;
            case TrackBean.TYPE_DEFECT:
                TextView stateDefect = helper.getView(R.id.item_order_defect_text_state);
                stateDefect.setSelected(helper.getLayoutPosition() == 0);
                // The defect text and the confirmation content are shown as two lines in the same
                // label.
                stateDefect.setText(item.text + "\n" + item.confirm_content);
                RecyclerView recycler = helper.getView(R.id.item_order_defect_recycler);
                // A new horizontal layout manager and image adapter are made on every bind, so a
                // recycled row never shows the photos of another row.
                LinearLayoutManager manager = new LinearLayoutManager(mContext);
                manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recycler.setLayoutManager(manager);
                AddPickImageAdapter imageAdapter = new AddPickImageAdapter(null);
                imageAdapter.openLoadAnimation();
                imageAdapter.setOnItemClickListener(imageClickListener);
                recycler.setAdapter(imageAdapter);
                // The adapter is filled only after the click handler is attached, so taps on these
                // photos reach the shared viewer handler.
                imageAdapter.setNewData(AddPickImageBean.converData(item.confirm_images, null, false));
                //买家 卖家界面区分
                if (TextUtils.equals("seller", role)) {
                    // Sellers see the buyer's result but never get the buttons, and their result
                    // text follows the same first-row selected styling.
                    helper.getView(R.id.item_order_defect_layout_btn).setVisibility(View.GONE);
                    TextView result = helper.getView(R.id.item_order_defect_text_schedule);
                    result.setText(item.confirm_result);
                    result.setSelected(helper.getLayoutPosition() == 0);

                } else {

                    // An empty or null confirm_result means the buyer has not answered yet, so the
                    // buttons are shown. The result label is cleared so a recycled row does not
                    // keep an earlier row's text.
                    if (TextUtils.isEmpty(item.confirm_result)) {
                        helper.getView(R.id.item_order_defect_layout_btn).setVisibility(View.VISIBLE);

                        helper.setText(R.id.item_order_defect_text_schedule, "");
                        helper.getView(R.id.item_order_defect_not_accepted).setOnClickListener(view -> {
                            if (listener != null) {
                                // The callback carries only the choice code and not the row's
                                // item, so the receiver has to know which defect is meant.
                                listener.onConfirm(2);
                            }
                        });
                        helper.getView(R.id.item_order_defect_accept).setOnClickListener(view -> {
                            if (listener != null) {
                                listener.onConfirm(1);
                            }
                        });
                    } else {
                        // Once a result exists, the buttons are hidden and the result is shown in
                        // their place.
                        helper.getView(R.id.item_order_defect_layout_btn).setVisibility(View.GONE);
                        helper.setText(R.id.item_order_defect_text_schedule, item.confirm_result);
                    }
                }
                break;
        }
    }

    /**
     * Listener for the buttons on defect rows. Rows that are already bound only see a new value
     * when they are bound again.
     */
    public void setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Compared with "seller" during binding. Call this before the data is shown, or refresh the
     * list afterwards.
     */
    public void setRole(String role) {
        this.role = role;
    }

    public interface ConfirmListener {
        /**
         * 1 接受
         * 2 不接受
         */
        void onConfirm(int type);
    }
}
