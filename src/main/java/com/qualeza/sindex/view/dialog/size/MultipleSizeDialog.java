/*
 * Bottom sheet that lists a product's sizes with prices in a four-column grid and returns one
 * SaleInfoBean per checked size. It runs in a single-pick mode (0) or a toggle mode (1, the
 * default). Callers set the sizes, the template saleInfo, the image URL and the mode through
 * chained setters, may call validate(), and then show it. onCreate lays out the sheet, wires the
 * grid and buttons, and binds the data last; binding creates the selectedSaleInfos list that the
 * click handlers write to. The add button dismisses the sheet and passes that list to the
 * listener.
 */
package com.qualeza.sindex.view.dialog.size;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qualeza.sindex.R;
import com.qualeza.sindex.model.brandNew.product.SkuSizeBean;
import com.qualeza.sindex.model.brandNew.sale.SaleInfoBean;
import com.qualeza.sindex.view.decoration.GridSpacingDecoration;
import com.easemob.easeui.glide.GlideApp;
import com.peltatec.base.util.DisplayUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

public class MultipleSizeDialog extends BottomSheetDialog {

    private Context context;
    private SizePickAdapter adapter;
    private OnSizesSelectedListener listener;

    private ImageView productImage;
    private TextView hintText;
    private RecyclerView sizeRecycler;
    private MaterialButton addButton;

    private List<SkuSizeBean> sizeList;
    private SaleInfoBean saleInfo;
    private String imageUrl;
    /**
     * Last checked index, used only in single-pick mode. It starts at 0, so the first pick also
     * clears item 0's flag.
     */
    private int selectedPosition;
    /**
     * 0 picks one size at a time and 1 toggles sizes. With any other value, a click only enables
     * the add button.
     */
    private int selectionMode = 1;

    /**
     * Beans for the checked sizes, in click order. The list is created in bindData and passed to
     * the listener as is.
     */
    private List<SaleInfoBean> selectedSaleInfos;

    public MultipleSizeDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Merges the clicked size with the saleInfo template. The price is truncated from the parsed
     * float, so "88.5" gives 88, while the deposit uses 88.5. A price string that does not parse
     * as a float throws NumberFormatException.
     */
    private SaleInfoBean buildSaleInfo(SkuSizeBean sizeBean) {
        //Cast Float.
        SaleInfoBean saleInfoBean = new SaleInfoBean();
        saleInfoBean.sizeId = sizeBean.id;
        saleInfoBean.size = sizeBean.size;
        saleInfoBean.lowestPrice = (int) Float.parseFloat(sizeBean.price);
        saleInfoBean.price = (int) Float.parseFloat(sizeBean.price);
        saleInfoBean.minPrice = saleInfo.minPrice;
        saleInfoBean.maxPrice = saleInfo.maxPrice;
        saleInfoBean.deposit = saleInfo.getDepositPrice(Float.parseFloat(sizeBean.price));
        saleInfoBean.depositRule = saleInfo.depositRule;
        saleInfoBean.quantity = 1;
        saleInfoBean.maxQuantity = saleInfo.maxQuantity;
        saleInfoBean.day = 100;
        saleInfoBean.serviceFee = saleInfo.getServiceFee();
        saleInfoBean.check_fee = saleInfo.check_fee;
        saleInfoBean.appraisal_fee = saleInfo.appraisal_fee;
        saleInfoBean.package_fee = saleInfo.package_fee;
        saleInfoBean.serviceFeeRate = saleInfo.serviceFeeRate;
        saleInfoBean.minServiceFee = saleInfo.minServiceFee;
        saleInfoBean.maxServiceFee = saleInfo.maxServiceFee;
        return saleInfoBean;
    }

    /**
     * Flips the flag and refreshes the cell, then either appends a new bean or removes the first
     * bean with the same sizeId. For example, clicking A, B and then A again leaves only B's bean.
     */
    private void toggleSelection(SkuSizeBean skuSizeBean, int position) {
        skuSizeBean.isChecked = !skuSizeBean.isChecked;
        adapter.notifyItemChanged(position);
        if (!skuSizeBean.isChecked) {
            for (SaleInfoBean bean : selectedSaleInfos) {
                if (bean.sizeId == skuSizeBean.id) {
                    // Returning right after remove stops the for-each loop before it steps over
                    // the changed list. Stepping on would throw ConcurrentModificationException.
                    selectedSaleInfos.remove(bean);
                    return;
                }
            }
            return;
        }
        selectedSaleInfos.add(buildSaleInfo(skuSizeBean));
    }

    /**
     * Unchecks the previous pick before checking the new one, so clicking the same cell twice
     * leaves it checked. The list is cleared and refilled, so it holds exactly one bean afterward.
     */
    private void selectSingle(SkuSizeBean skuSizeBean, int position) {
        adapter.getData().get(selectedPosition).isChecked = false;
        skuSizeBean.isChecked = true;
        adapter.notifyItemChanged(selectedPosition);
        adapter.notifyItemChanged(position);
        selectedPosition = position;
        selectedSaleInfos.clear();
        selectedSaleInfos.add(buildSaleInfo(skuSizeBean));
    }

    private void setupRecycler() {
        adapter = new SizePickAdapter(context);
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_LEFT);
        adapter.setOnItemClickListener((quickAdapter, view, position) -> {
            SkuSizeBean skuSizeBean = adapter.getData().get(position);
            if (!addButton.isEnabled()) {
                addButton.setEnabled(true);
            }
            // Reads selectionMode on every click, so a mode set after creation changes how later
            // clicks behave.
            switch (selectionMode) {
                case 0:
                    selectSingle(skuSizeBean, position);
                    break;

                case 1:
                    toggleSelection(skuSizeBean, position);
                    break;
            }
        });

        // Four columns with a 5dp gap. This matches the four that SizePickAdapter divides the
        // screen width by.
        sizeRecycler.setLayoutManager(new GridLayoutManager(context, 4));
        sizeRecycler.addItemDecoration(new GridSpacingDecoration(4, DisplayUtils.dp2px(5f), false));
        sizeRecycler.setAdapter(adapter);
    }

    private void bindData() {
        GlideApp.with(context)
                .load(imageUrl)
                .placeholder(R.drawable.image_default_bg)
                .into(productImage);
        // The hint text follows selectionMode when the sheet is created. The single-pick text asks
        // for one second-hand size; the other text allows several new sizes.
        hintText.setText(selectionMode == 0 ? "选择二手出售尺码（选一个）" : "选择全新出售尺码（可多选）");
        // Created in the last onCreate step, so the list exists before any click reaches
        // toggleSelection or selectSingle.
        selectedSaleInfos = new ArrayList<>();
        adapter.setNewData(sizeList);
    }

    /**
     * Throws on the first missing value: sizeList and saleInfo must be non-null, and imageUrl must
     * be non-empty. onCreate, deselectSize and buildSaleInfo use them without checking.
     */
    private void checkFields() {
        if (sizeList == null) {
            throw new IllegalArgumentException("SizeList is null, " +
                    "please call setSizeData() first");
        }
        if (saleInfo == null) {
            throw new IllegalArgumentException("SaleBean is null, " +
                    "please call setSaleData() first");
        }
        if (TextUtils.isEmpty(imageUrl)) {
            throw new IllegalArgumentException("ImageUrl empty, " +
                    "please call setImageUrl() first");
        }
    }

    private void findViews() {
        productImage = findViewById(R.id.dialog_size_multiple_pick_image);
        hintText = findViewById(R.id.dialog_size_multiple_pick_text);
        sizeRecycler = findViewById(R.id.dialog_size_multiple_pick_recycler);
        addButton = findViewById(R.id.dialog_size_multiple_pick_btn_add);
    }

    private void setupView() {
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_size_multiple_picker, null, false);
        setContentView(inflate);
        setCanceledOnTouchOutside(true);

        // Full width and two thirds of the display height, with a matching peek height so the
        // sheet opens fully. For example, a 1920-pixel display gives 1280.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = DisplayUtils.getDisplayHeight() * 2 / 3;
        layoutParams.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(layoutParams);
        BottomSheetBehavior.from((View) inflate.getParent()).setPeekHeight(layoutParams.height);
    }

    private void setupListeners() {
        findViewById(R.id.dialog_size_multiple_pick_btn_close).setOnClickListener(v -> dismiss());
        // Dismisses, then passes the live selectedSaleInfos list. The list is empty if every pick
        // was toggled off.
        addButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onSizesSelected(selectedSaleInfos);
            }
        });
    }

    public MultipleSizeDialog setSaleInfo(SaleInfoBean saleInfo) {
        this.saleInfo = saleInfo;
        return this;
    }

    public MultipleSizeDialog setListener(OnSizesSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public MultipleSizeDialog setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public MultipleSizeDialog setSizeData(List<SkuSizeBean> sizeData) {
        this.sizeList = sizeData;
        return this;
    }

    /**
     * Unchecks every item with this id and refreshes it, using its index in sizeList as the
     * adapter position. It needs sizeList set and the adapter created in onCreate.
     */
    public void deselectSize(int id) {
        for (int i = 0; i < sizeList.size(); i++) {
            SkuSizeBean bean = sizeList.get(i);
            if (bean.id == id) {
                bean.isChecked = false;
                adapter.notifyItemChanged(i);
            }
        }
    }

    public MultipleSizeDialog setSelectionMode(int mode) {
        this.selectionMode = mode;
        return this;
    }

    public void validate() {
        checkFields();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. The views exist only after setupView, setupRecycler needs addButton,
        // and bindData needs the adapter and creates the list that clicks fill.
        super.onCreate(savedInstanceState);

        setupView();
        findViews();
        setupRecycler();
        setupListeners();
        bindData();
    }

    public interface OnSizesSelectedListener {
        void onSizesSelected(List<SaleInfoBean> saleInfos);
    }
}
