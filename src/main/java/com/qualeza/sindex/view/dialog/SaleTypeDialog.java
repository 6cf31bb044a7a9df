/*
 * Bottom sheet that lets the user pick one of two sale modes for one SKU and then opens the
 * matching sale screen. The caller sets the SKU with setSkuId and may call validate before showing
 * the sheet. onCreate builds a full-width window at the bottom, wires the clicks and preselects
 * the first mode. The option clicks only update saleType and the selected states. nextClick reads
 * saleType to pick SaleActivity or SecondSaleActivity, passes the SKU along and dismisses the
 * sheet.
 */
package com.qualeza.sindex.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qualeza.sindex.R;
import com.qualeza.sindex.biz.WebActivity;
import com.qualeza.sindex.biz.brandNew.sale.SaleActivity;
import com.qualeza.sindex.biz.second.sale.SecondSaleActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Sale type dialog
 */
public class SaleTypeDialog extends BottomSheetDialog {
    /**
     * Mode read by nextClick: 0 starts SaleActivity and 1 starts SecondSaleActivity. Apart from
     * its initial value, it is set only by newLayoutClick and secondLayoutClick.
     */
    private int saleType = 0;// 0:全新出售 1:二手出售
    /**
     * Context used by the click handlers to start activities.
     */
    private Context context;
    private String skuId;

    private FrameLayout newLayout;
    private TextView newText;
    private FrameLayout secondLayout;
    private TextView secondText;

    public SaleTypeDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Set skuId
     *
     * @param skuId SKU id.
     * @return Self
     */
    public SaleTypeDialog setSkuId(String skuId) {
        // Returns this so calls can be chained. A null or empty value makes validate throw.
        this.skuId = skuId;
        return this;
    }

    /**
     * Check that the sku id has been set.
     */
    public void validate() {
        checkDatas();
    }

    private void checkDatas() {
        // TextUtils.isEmpty treats both null and a zero-length string as missing.
        if (TextUtils.isEmpty(skuId)) {
            throw new IllegalArgumentException("SkuId is null, please call setSkuId() first");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sale_type);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);

        newLayout = findViewById(R.id.dialog_sale_type_layout_new);
        newText = findViewById(R.id.dialog_sale_type_text_new);
        secondLayout = findViewById(R.id.dialog_sale_type_layout_second);
        secondText = findViewById(R.id.dialog_sale_type_text_second);

        findViewById(R.id.dialog_sale_type_image_closed).setOnClickListener(v -> closeClick());
        newLayout.setOnClickListener(v -> newLayoutClick());
        secondLayout.setOnClickListener(v -> secondLayoutClick());
        findViewById(R.id.dialog_sale_type_layout_buckle).setOnClickListener(v -> buckleClick());
        findViewById(R.id.dialog_sale_type_btn).setOnClickListener(v -> nextClick());

        // Selecting the first option here makes mode 0 the default each time the sheet is created,
        // matching the field's initial value.
        newLayoutClick();
    }

    /**
     * Sets the selected state on each option's layout and on its text, so both follow the choice.
     * Passing either layout leaves exactly one pair selected.
     */
    private void resetSelectView(View checkView) {
        newLayout.setSelected(checkView == newLayout);
        newText.setSelected(checkView == newLayout);
        secondLayout.setSelected(checkView == secondLayout);
        secondText.setSelected(checkView == secondLayout);
    }


    public void closeClick() {
        dismiss();
    }

    public void newLayoutClick() {
        saleType = 0;
        resetSelectView(newLayout);
    }

    public void secondLayoutClick() {
        saleType = 1;
        resetSelectView(secondLayout);
    }

    void buckleClick() {
        Intent intent = new Intent(context, WebActivity.class);
        // The page title and address go to WebActivity as extras under the keys title and url.
        intent.putExtra("title", "带扣出售");
        intent.putExtra("url", "https://index.app.example/notice_zip_tie.html");
        context.startActivity(intent);
    }

    void nextClick() {
        Intent intent = new Intent();
        switch (saleType) {
            case 0:
                intent.setClass(context, SaleActivity.class);
                break;
            case 1:
                intent.setClass(context, SecondSaleActivity.class);
                break;
            default:
                break;
        }
        // The SKU is added whichever mode was chosen, so both sale screens receive it under the
        // key skuId. The sheet is then dismissed after the start request.
        intent.putExtra("skuId", skuId);
        context.startActivity(intent);
        dismiss();
    }
}
