/*
 * Bottom sheet that shows a product image and a four-column grid of clothing sizes. The user
 * checks one size, and the sheet returns a SaleInfoBean built for it. Callers set the size list,
 * the template SaleInfoBean and the image URL through chained setters, may call validate() to fail
 * fast, and then show it. Each click rebuilds selectedSaleInfo from the clicked size's price plus
 * the limits and fees copied from saleInfo. The add button dismisses the sheet and hands that
 * object to the listener.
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualeza.sindex.R;
import com.qualeza.sindex.model.brandNew.product.SkuSizeBean;
import com.qualeza.sindex.model.brandNew.sale.SaleInfoBean;
import com.qualeza.sindex.view.decoration.GridSpacingDecoration;
import com.easemob.easeui.glide.GlideApp;
import com.peltatec.base.util.DisplayUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import java.util.List;

public class ClothesSizeDialog extends BottomSheetDialog {

    private Context context;
    private ClothesSizePickAdapter adapter;
    private OnClothesSizeSelectedListener listener;

    private ImageView productImage;
    private RecyclerView sizeRecycler;
    private MaterialButton addButton;

    private List<SkuSizeBean> sizeList;
    /**
     * Template whose price limits, deposit rule, fees and quantity cap are copied into every bean
     * built from a clicked size.
     */
    private SaleInfoBean saleInfo;
    private String imageUrl;
    /**
     * Index of the checked cell. It starts at 0, so the first click also clears the flag on item
     * 0.
     */
    private int selectedPosition;

    /**
     * Stays null until a size is clicked. The add button passes it to the listener as it is.
     */
    private SaleInfoBean selectedSaleInfo;

    public ClothesSizeDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Merges the clicked size with the saleInfo template. The price string is parsed as a float
     * and truncated, so "299.9" gives price and lowestPrice 299, while the deposit is computed
     * from the untruncated 299.9. The string must parse as a float, or NumberFormatException is
     * thrown inside the click handler. saleInfo must be non-null.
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

    private void setupRecycler() {
        adapter = new ClothesSizePickAdapter(context);
        adapter.openLoadAnimation();
        adapter.setOnItemClickListener((quickAdapter, view, position) -> {
            SkuSizeBean skuSizeBean = adapter.getData().get(position);
            // Enables the add button on the first pick, before the checked state is moved.
            if (!addButton.isEnabled()) {
                addButton.setEnabled(true);
            }
            // Clears the old cell, checks the clicked one and refreshes both. It then rebuilds
            // selectedSaleInfo, so the bean always reflects the last click.
            adapter.getData().get(selectedPosition).isChecked = false;
            adapter.notifyItemChanged(selectedPosition);
            skuSizeBean.isChecked = true;
            adapter.notifyItemChanged(position);
            selectedPosition = position;
            selectedSaleInfo = buildSaleInfo(skuSizeBean);
        });

        // Four columns with a 5dp gap. This matches the four that ClothesSizePickAdapter divides
        // the screen width by to size its square cells.
        sizeRecycler.setLayoutManager(new GridLayoutManager(context, 4));
        sizeRecycler.addItemDecoration(new GridSpacingDecoration(4, DisplayUtils.dp2px(5f), false));
        sizeRecycler.setAdapter(adapter);
    }

    private void bindData() {
        GlideApp.with(context)
                .load(imageUrl)
                .placeholder(R.drawable.image_default_bg)
                .into(productImage);
        // The grid is filled here rather than when the adapter is built. setupRecycler must
        // therefore have run first.
        adapter.setNewData(sizeList);
    }

    /**
     * Throws on the first missing value: sizeList and saleInfo must be non-null, and imageUrl must
     * be non-empty. onCreate and buildSaleInfo use them without checking.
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
        productImage = findViewById(R.id.dialog_size_pick_clothes_image);
        sizeRecycler = findViewById(R.id.dialog_size_pick_clothes_recycler);
        addButton = findViewById(R.id.dialog_size_pick_clothes_btn_add);
    }

    private void setupView() {
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_size_picker_clothes, null, false);
        setContentView(inflate);
        setCanceledOnTouchOutside(true);

        // The sheet spans the full width and two thirds of the display height, multiplying before
        // dividing, so a 1920-pixel display gives 1280. The peek height is set to the same value,
        // so the sheet opens at that height rather than partly collapsed.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = DisplayUtils.getDisplayHeight() * 2 / 3;
        layoutParams.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(layoutParams);
        // inflate.getParent() is the container BottomSheetDialog wraps the content in. It exists
        // only after setContentView has run.
        BottomSheetBehavior.from((View) inflate.getParent()).setPeekHeight(layoutParams.height);
    }

    private void setupListeners() {
        findViewById(R.id.dialog_size_pick_clothes_btn_close).setOnClickListener(v -> dismiss());
        // Dismisses first, then reports selectedSaleInfo.
        addButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onSizeSelected(selectedSaleInfo);
            }
        });
    }

    public ClothesSizeDialog setSaleInfo(SaleInfoBean saleInfo) {
        this.saleInfo = saleInfo;
        return this;
    }

    public ClothesSizeDialog setListener(OnClothesSizeSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public ClothesSizeDialog setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public ClothesSizeDialog setSizeData(List<SkuSizeBean> sizeData) {
        this.sizeList = sizeData;
        return this;
    }

    public void validate() {
        checkFields();
    }

    /**
     * The order matters. The views exist only after setupView, setupRecycler needs addButton from
     * findViews, and bindData fills the adapter that setupRecycler created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupView();
        findViews();
        setupRecycler();
        setupListeners();
        bindData();
    }

    public interface OnClothesSizeSelectedListener {
        void onSizeSelected(SaleInfoBean saleInfoBean);
    }
}
