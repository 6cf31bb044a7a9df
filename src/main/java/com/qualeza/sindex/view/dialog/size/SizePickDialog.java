/*
 * Shows a bottom sheet where the user picks one size of a product, then either goes on to order it
 * or opens its second-hand listing. Callers chain the setters, call build() to check the required
 * values, then show() the dialog, which runs onCreate. onCreate inflates and sizes the window,
 * binds the views, builds the size grid, wires the buttons and fills in the values. Tapping a size
 * stores its id, price and request id in fields. The buy button later passes those fields to the
 * order screen, or sends the user to login first.
 */
package com.qualeza.sindex.view.dialog.size;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qualeza.sindex.R;
import com.qualeza.sindex.biz.order.OrderCommitActivity;
import com.qualeza.sindex.biz.personal.user.LoginActivity;
import com.qualeza.sindex.biz.second.product.SecondActivity;
import com.qualeza.sindex.model.brandNew.product.SkuSizeBean;
import com.qualeza.sindex.model.user.User;
import com.qualeza.sindex.view.decoration.GridSpacingDecoration;
import com.easemob.easeui.glide.GlideApp;
import com.peltatec.base.util.DisplayUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import java.util.List;

/**
 * 尺码选择弹窗
 */

public class SizePickDialog extends BottomSheetDialog {

    /**
     * Kept for inflating the layout, formatting strings, loading the cover with Glide and starting
     * the follow-up activities.
     */
    private Context context;
    private List<SkuSizeBean> sizeData;
    private String productId;
    private String imageUrl;
    private String price;
    private String code;
    private boolean showLeka;
    private String secondHandCount;

    private ImageView coverImage;
    private TextView priceText;
    private TextView selectedSizeText;
    private TextView codeText;
    private ImageView lekaImage;
    private RecyclerView sizeRecycler;
    private MaterialButton secondHandButton;
    private Button buyButton;

    private SizePickAdapter sizeAdapter;

    /**
     * Written only by the size tap handler and read by the buy button, so these stay null until a
     * size has been chosen.
     */
    private String selectedSizeId;
    private String selectedPrice;
    private String requestId;

    public SizePickDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 初始化尺码列表
     */
    private void initSizeList() {
        sizeAdapter = new SizePickAdapter(context);
        sizeAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_LEFT);
        // Each tap updates the selected-size and price texts, moves the check mark, relabels the
        // buy button and records the choice for the buy click.
        sizeAdapter.setOnItemClickListener((adapter, view, position) -> {

            SkuSizeBean skuSizeBean = sizeAdapter.getData().get(position);
            selectedSizeText.setText(context.getString(R.string.dialog_size_selected, skuSizeBean.size));
            priceText.setText(context.getString(R.string.unit_price, skuSizeBean.price));

            // Clears every item's flag before setting the tapped one, so exactly one size is
            // marked. The whole list is redrawn because any cell may have lost its mark.
            for (int i = 0; i < sizeAdapter.getData().size(); i ++) {
                sizeAdapter.getData().get(i).isChecked = false;
            }
            skuSizeBean.isChecked = true;
            sizeAdapter.notifyDataSetChanged();

            // The first selection enables the button if it was disabled; later taps only change
            // its label to the newly chosen price.
            if (!buyButton.isEnabled()) {
                buyButton.setEnabled(true);
            }
            buyButton.setText(context.getString(R.string.dialog_size_buy, skuSizeBean.price));

            selectedSizeId = skuSizeBean.id + "";
            selectedPrice = skuSizeBean.price;
            // A request_id of 0 becomes an empty string, and any other value becomes its decimal
            // text, e.g. 57 becomes "57".
            requestId = (skuSizeBean.request_id != 0) ? skuSizeBean.request_id + "" : "";
        });

        // Lays sizes out four per row, with 5dp spacing converted to pixels.
        sizeRecycler.setLayoutManager(new GridLayoutManager(context, 4));
        sizeRecycler.addItemDecoration(new GridSpacingDecoration(4, DisplayUtils.dp2px(5.0F), true));
        sizeRecycler.setAdapter(sizeAdapter);
    }

    /**
     * 填充界面
     */
    private void fillViews() {
        GlideApp.with(context)
                .load(imageUrl)
                .placeholder(R.drawable.image_default_bg)
                .into(coverImage);
        priceText.setText(context.getString(R.string.unit_price, price));
        codeText.setText(context.getString(R.string.dialog_size_code, code));
        // When showLeka is false the image is GONE, so it takes no space in the layout.
        lekaImage.setVisibility(showLeka ? View.VISIBLE : View.GONE);
        secondHandButton.setText(context.getString(R.string.dialog_size_second_hand_count, secondHandCount));
        // Needs sizeAdapter, so fillViews must run after initSizeList.
        sizeAdapter.setNewData(sizeData);
    }

    /**
     * 检查参数
     */
    private void validate() {
        // Each check throws IllegalArgumentException naming the setter to call. TextUtils.isEmpty
        // treats null and "" alike. showLeka is not checked because a boolean always has a value
        // (false by default).
        if (sizeData == null) {
            throw new IllegalArgumentException("Size data is null, please call setSizeData() first");
        }
        if (TextUtils.isEmpty(productId)) {
            throw new IllegalArgumentException("ProductId is empty, please call setProductId() first");
        }
        if (TextUtils.isEmpty(imageUrl)) {
            throw new IllegalArgumentException("ImageUrl is empty, please call setImageUrl() first");
        }
        if (TextUtils.isEmpty(price)) {
            throw new IllegalArgumentException("Price is empty, please call setPrice() first");
        }
        if (TextUtils.isEmpty(code)) {
            throw new IllegalArgumentException("Code is empty, please call setCode() first");
        }
        if (TextUtils.isEmpty(secondHandCount)) {
            throw new IllegalArgumentException("SecondHandCount is null, please call setSecondHandCount() first");
        }
    }

    /**
     * 初始化界面元素
     */
    private void initViews() {
        coverImage = findViewById(R.id.dialog_size_single_pick_image);
        priceText = findViewById(R.id.dialog_size_single_pick_price);
        selectedSizeText = findViewById(R.id.dialog_size_pick_single_choose_size);
        codeText = findViewById(R.id.dialog_size_pick_single_choose_code);
        lekaImage = findViewById(R.id.dialog_size_single_pick_image_leka);
        sizeRecycler = findViewById(R.id.dialog_size_single_pick_recycler);
        secondHandButton = findViewById(R.id.dialog_size_single_pick_btn_second);
        buyButton = findViewById(R.id.dialog_size_single_pick_btn_buy);
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {

        // 关闭
        findViewById(R.id.dialog_size_single_pick_btn_close).setOnClickListener(v -> dismiss());

        // 二手
        secondHandButton.setOnClickListener(v -> {
            // Only productId is passed, so this path works without any size being chosen.
            dismiss();
            Intent intent = new Intent(context, SecondActivity.class);
            intent.putExtra("productId", productId);
            context.startActivity(intent);
        });

        // 购买
        buyButton.setOnClickListener(v -> {
            // The dialog is dismissed on both paths. When the user is not logged in, the chosen
            // size is not passed anywhere.
            dismiss();
            if (User.isLogin()) {
                Intent intent = new Intent(context, OrderCommitActivity.class);
                intent.putExtra("productId", productId);
                intent.putExtra("sizeId", selectedSizeId);
                intent.putExtra("price", selectedPrice);
                intent.putExtra("requestId", requestId);
                context.startActivity(intent);
            } else {
                context.startActivity(new Intent(context, LoginActivity.class));
            }
        });
    }

    /**
     * 初始化窗口
     */
    private void setupWindow() {

        // Must run before initViews, since findViewById searches inside this content view.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_size_single_picker, null, false);
        setContentView(view);
        setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Example: a 1920 px display gives 1920 * 2 / 3 = 1280 px; integer division drops any
        // remainder.
        params.height = DisplayUtils.getDisplayHeight() * 2 / 3;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        // After setContentView the view sits inside the bottom sheet's container. Using the window
        // height as the peek height makes the sheet open at its full two-thirds height.
        BottomSheetBehavior.from((View) view.getParent()).setPeekHeight(params.height);
    }

    public SizePickDialog setCode(String code) {
        this.code = code;
        return this;
    }

    public SizePickDialog setSizeData(List<SkuSizeBean> sizeData) {
        this.sizeData = sizeData;
        return this;
    }

    public SizePickDialog setShowLeka(boolean showLeka) {
        this.showLeka = showLeka;
        return this;
    }

    public SizePickDialog setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public SizePickDialog setPrice(String price) {
        this.price = price;
        return this;
    }

    /**
     * Only validates; it neither creates nor shows the dialog. Call it after all setters and
     * before show() to fail early on missing data.
     */
    public void build() {
        validate();
    }

    public SizePickDialog setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public SizePickDialog setSecondHandCount(String secondHandCount) {
        this.secondHandCount = secondHandCount;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: the content view must exist before views are looked up. initViews must
        // come before initSizeList, which attaches the adapter to sizeRecycler. The adapter must
        // exist before fillViews gives it data.
        setupWindow();
        initViews();
        initSizeList();
        initListeners();
        fillViews();
    }
}
