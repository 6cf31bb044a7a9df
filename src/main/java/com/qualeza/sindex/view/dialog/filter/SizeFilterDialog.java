/*
 * Dialog that drops from the top of the screen showing a four-column grid of sizes. Tapping one
 * marks it checked, reports its id and name to the listener and closes the dialog. Set the sizes
 * before showing, since onCreate hands the list straight to the adapter. The checked state is
 * stored in the SizesBean objects, and selectedIndex remembers which one to clear on the next tap.
 */
package com.qualeza.sindex.view.dialog.filter;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qualeza.sindex.R;
import com.qualeza.sindex.model.secondHand.product.SizesBean;
import com.qualeza.sindex.view.decoration.GridSpacingDecoration;
import com.peltatec.base.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter SizeBean dialog.
 */
public class SizeFilterDialog extends AppCompatDialog {
    private Context context;
    private SizeFilterListener listener;
    /**
     * Starts at 0, so the first tap clears isCheck on item 0 whatever the beans held.
     */
    private int selectedIndex;

    private RecyclerView recyclerView;

    private List<SizesBean> sizes;

    public SizeFilterDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Set SizesBean filter listener.
     *
     * @param listener SizesBean filter listener.
     * @return Self.
     */
    public SizeFilterDialog setListener(SizeFilterListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Set datas.
     *
     * @param sizes Size datas.
     * @return Self.
     */
    public SizeFilterDialog setSizes(List<SizesBean> sizes) {
        // A null list is replaced so the extra entry can still be added, leaving at least one item
        // to show.
        if (sizes == null){
            sizes = new ArrayList<>();
        }
        SizesBean bean = new SizesBean();
        bean.id = "";
        bean.name = "全部";
        // Appends to the caller's own list, so that list grows by one on each call and the added
        // entry is last.
        sizes.add(bean);
        this.sizes = sizes;
        return this;
    }

    /**
     * Check that the sizes have been set.
     */
    public void validate() {
        checkSizes();
    }

    private void checkSizes() {
        if (sizes == null) {
            throw new IllegalArgumentException("Datas is null, please call setData() first");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_filter_size);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height is 70% of the display height, so a 1600 px display gives 1120 px. The cast
        // truncates any fraction.
        params.height = (int) (DisplayUtils.getDisplayHeight() * 0.7f);
        params.gravity = Gravity.TOP;
        window.setAttributes(params);
        // Removes the default window background so only the layout's own background is drawn.
        window.setBackgroundDrawable(null);
        window.setWindowAnimations(R.style.DialogAnimFromTop);

        recyclerView = findViewById(R.id.dfialog_filter_size_recycler);
        setupAdapter();
    }

    private void setupAdapter() {
        FilterSizeAdapter adapter = new FilterSizeAdapter(sizes);
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_LEFT);
        adapter.setOnItemClickListener((quickAdapter, view, position) -> {
            // Clears the old check, sets the new one, then refreshes both rows. Tapping the
            // already selected item clears and re-sets the same bean, so it stays checked.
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
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        // With 4 columns, no edges and 24 px spacing, column 0 gets a right offset of 18 and
        // column 1 a left offset of 6. Each gap between columns therefore totals 24 px while the
        // outer sides stay flush.
        recyclerView.addItemDecoration(new GridSpacingDecoration(4, DisplayUtils.dp2px(8.0F), false));
        recyclerView.setAdapter(adapter);
    }

    public interface SizeFilterListener {
        void onSizeSelected(String sizeId, String sizeValue);
    }
}
