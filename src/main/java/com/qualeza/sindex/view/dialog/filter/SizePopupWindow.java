/*
 * Full-width popup that shows a four-column size grid below an anchor view, over a translucent
 * overlay. A tap moves the check, reports the item's id and name, and dismisses the popup. The
 * constructor must build the views first because configWindow and setAdapter use contentView and
 * recyclerView. Callers then chain setSizes, setAnchor and setListener, call refresh to check the
 * inputs and load the list, and finally call showAtAnchor. Taps write isCheck into the beans of
 * the list given to setSizes.
 */
package com.qualeza.sindex.view.dialog.filter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qualeza.sindex.R;
import com.qualeza.sindex.model.secondHand.product.SizesBean;
import com.qualeza.sindex.view.decoration.GridSpacingDecoration;
import com.peltatec.base.util.DisplayUtils;

import java.util.List;

/**
 * Filter size.
 */
public class SizePopupWindow extends PopupWindow {
    /**
     * Translucent layer filling the popup behind the list. Tapping any visible part of it closes
     * the popup.
     */
    private View overlay;
    private FilterSizeAdapter adapter;
    private RecyclerView recyclerView;
    private FrameLayout contentView;
    private PopupSizeListener listener;
    private View attachView;
    private List<SizesBean> sizes;
    private int selectedIndex;
    /**
     * Reused buffer for the anchor's screen coordinates in showAtAnchor.
     */
    private int[] location = new int[2];
    private Context context;

    public SizePopupWindow(Context context) {
        super(context);
        this.context = context;
        // The order matters: createView makes contentView and recyclerView, which configWindow and
        // setAdapter then use.
        createView();
        configWindow();
        setAdapter();
        addOverlayDismissEvent();
    }

    /**
     * Set anchor view.
     *
     * @param attachView Attach view.
     * @return Self.
     */
    public SizePopupWindow setAnchor(View attachView) {
        this.attachView = attachView;
        return this;
    }

    /**
     * Refresh content.
     */
    public void refresh() {
        // Throws IllegalArgumentException if the sizes or the anchor are missing, so both must be
        // set before refresh and therefore before showing.
        checkDatas();
        resetAdapter();
    }

    private void resetAdapter() {
        // Loads the current list into the adapter. The adapter is created without data, so the
        // grid stays empty until this runs.
        adapter.setNewData(sizes);
    }

    private void setAdapter() {
        // Adapter.
        adapter = new FilterSizeAdapter(null);
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_LEFT);
        // Same select-and-notify steps as the size dialog. The positions index this.sizes, so the
        // list given to setSizes must be the one refresh loaded.
        adapter.setOnItemClickListener((quickAdapter, view, position) -> {
            sizes.get(selectedIndex).isCheck = false;
            sizes.get(position).isCheck = true;
            quickAdapter.notifyItemChanged(selectedIndex);
            quickAdapter.notifyItemChanged(position);
            selectedIndex = position;
            if (listener != null) {
                listener.onSizeSelected(sizes.get(position).id, sizes.get(position).name);
            }
            dismiss();
        });
        // RecyclerView
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        recyclerView.addItemDecoration(new GridSpacingDecoration(4, DisplayUtils.dp2px(8.0F), false));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Add listener for filter.
     *
     * @param listener Filter listener.
     * @return Self.
     */
    public SizePopupWindow setListener(PopupSizeListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Set size datas.
     *
     * @param sizes Size datas.
     * @return Self.
     */
    public SizePopupWindow setSizes(List<SizesBean> sizes) {
        // Stored as given and not shown until refresh() is called. The selection starts over
        // with the new list.
        this.sizes = sizes;
        selectedIndex = 0;
        return this;
    }

    private void checkDatas() {
        if (sizes == null) {
            throw new IllegalArgumentException("Datas is null, please call setData() first");
        }
        if (attachView == null) {
            throw new IllegalArgumentException("AttachView is null, please call setParent() first");
        }
    }

    private void configWindow() {
        // Pop content view & size
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Pop config
        setFocusable(true);
        // With a non-null background, taps outside the popup dismiss it. Being focusable lets it
        // take key events such as back.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable());
        setAnimationStyle(R.style.PopupAnim);
    }

    private void createView() {
        contentView = new FrameLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(layoutParams);

        overlay = new View(context);
        FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        overlay.setBackgroundColor(ContextCompat.getColor(context, R.color.color_translucent));

        recyclerView = new RecyclerView(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        recyclerView.setBackgroundColor(Color.WHITE);
        // Adds 15 dp of padding on every side of the white list area.
        int padding = DisplayUtils.dp2px(15.0F);
        recyclerView.setPadding(padding, padding, padding, padding);

        // The overlay is added first and the list second, so the list is drawn on top of the
        // overlay.
        contentView.addView(overlay, overlayParams);
        contentView.addView(recyclerView, params);
    }

    private void addOverlayDismissEvent() {
        overlay.setOnClickListener(v -> dismiss());
    }

    /**
     * Show popup window.
     */
    public void showAtAnchor() {
        // Only on API 24 is the popup placed by screen coordinates, at x 0 with y at the anchor's
        // bottom edge. For example, an anchor with top 300 px and height 120 px gives y 420. Other
        // versions use the normal drop-down below the anchor.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            attachView.getLocationOnScreen(location);
            showAtLocation(attachView, 0, 0, location[1] + attachView.getHeight());
        } else {
            showAsDropDown(attachView);
        }
    }

    /**
     * Quick filter listener.
     */
    public interface PopupSizeListener {
        /**
         * Receives the id and name of the tapped SizesBean.
         */
        void onSizeSelected(String sortId, String sortValue);
    }
}
