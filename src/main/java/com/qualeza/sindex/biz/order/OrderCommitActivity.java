/*
 * Builds and submits a new order for one product. `initData` reads `productId`, `sizeId`, `price`
 * and `requestId` from the intent and sets the title by whether `requestId` is present. It then
 * requests an order preview, whose result is kept in `orderPreview`, bound to the views, and used
 * for the buyer-protocol link. The address and coupon pickers are started for result with request
 * codes 1 and 2. `onActivityResult` writes their choices back into `addressId`, `couponId` and the
 * shown total. `commit` sends a create-order request built from the preview's request id, the
 * address, the coupon and the selected option. On success it opens the order detail screen and
 * finishes.
 */
package com.qualeza.sindex.biz.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateActivity;
import com.qualeza.sindex.biz.WebActivity;
import com.qualeza.sindex.biz.order.detail.OrderDetailActivity;
import com.qualeza.sindex.biz.personal.address.pick.PickAddressActivity;
import com.qualeza.sindex.biz.personal.coupon.CouponPickActivity;
import com.qualeza.sindex.model.order.submit.IdBean;
import com.qualeza.sindex.model.order.submit.SubmitOrderRsp;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.api.order.CreateOrderRequest;
import com.qualeza.sindex.net.api.order.CreateSecondHandOrderRequest;
import com.qualeza.sindex.span.ProtocolClickSpan;
import com.qualeza.sindex.utils.DialogUtils;
import com.qualeza.sindex.utils.snackbar.SnackbarBuilder;
import com.easemob.easeui.glide.GlideApp;

import java.util.ArrayList;

//提交订单
public class OrderCommitActivity extends LoadingStateActivity {
    private TextView receiverText;
    private TextView phoneText;
    private TextView addressText;
    private FrameLayout zipTieLayout;
    private TextView zipTieCodeText;
    private ImageView productImage;
    private TextView productNameText;
    private TextView productSizeText;
    private TextView productPriceText;
    private TextView expressFeeText;
    private TextView depositText;
    private TextView couponText;
    private TextView amountText;
    private LinearLayout claimLayout;
    private RadioGroup optionGroup;

    private ImageView adImage;
    private TextView tipsText;
    private CheckBox protocolCheck;

    /**
     * Filled from the launching intent and sent with the preview request. An empty or missing
     * `requestId` selects the first title and shows the claim row.
     */
    private String productId, sizeId, price, requestId;
    /**
     * Set from the preview's default address or from the address picker. `commit` refuses to
     * submit while it is null or empty.
     */
    private String addressId;
    /**
     * 0 until a usable coupon is picked, and sent with the order as it stands.
     */
    private int couponId;
    /**
     * Null until the preview request succeeds. The coupon and submit handlers ignore taps until
     * then, and the tie-code and ad rows stay hidden until then.
     */
    private SubmitOrderRsp orderPreview;
    /**
     * Anchor view for snackbar tips.
     */
    private View contentView;


    private void setupTitle() {
        String title;
        // `TextUtils.isEmpty` treats both a missing extra (null) and "" as no `requestId`.
        if (TextUtils.isEmpty(requestId)) {
            title = "全新订单";
        } else {
            title = "带扣全新订单";
        }
        setActionBarTitle(title);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        productId = intent.getStringExtra("productId");
        sizeId = intent.getStringExtra("sizeId");
        price = intent.getStringExtra("price");
        requestId = intent.getStringExtra("requestId");
    }

    protected void pickAddress() {
        // Request code 1 is handled by the address case in `onActivityResult`.
        startActivityForResult(new Intent(this, PickAddressActivity.class), 1);
    }

    protected void tieCodeDetail() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("title", "带扣鉴定详情");
        // The link comes from the preview response.
        intent.putExtra("url", orderPreview.zip_tie_post_link);
        startActivity(intent);
    }

    protected void clickCoupon() {
        if (orderPreview == null) return;
        // A null or empty coupon list shows a tip instead of opening the picker.
        if (orderPreview.coupons == null || orderPreview.coupons.isEmpty()) {
            showTip("暂无可用优惠券");
            return;
        }

        Intent intent = new Intent(this, CouponPickActivity.class);
        intent.putExtra("isPickMode", true);
        // The current `couponId` is passed so the picker can mark the coupon already chosen.
        intent.putExtra("checkId",couponId);
        // The cast only succeeds when the parsed coupon list is an `ArrayList` at runtime.
        intent.putParcelableArrayListExtra("datas", (ArrayList<? extends Parcelable>) orderPreview.coupons);
        startActivityForResult(intent, 2);
    }

    protected void commit() {
        if (orderPreview == null) return;
        // The checks run in order: preview loaded, address present, then protocol accepted, and
        // only the first failing one shows its tip.
        if (!validateAddress()) return;
        if (!protocolCheck.isChecked()) {
            showTip("请先阅读并同意《买家协议》");
            return;
        }
        submitOrder();
    }

    protected void clickLeka() {
        Intent intent = new Intent(this, WebActivity.class);
        // Title and URL come from the preview's ad data.
        intent.putExtra("title", orderPreview.ad_data.getTitle());
        intent.putExtra("url", orderPreview.ad_data.getUrl());
        startActivity(intent);
    }

    private void submitOrder() {
        // `productType` is 0 only when the group's first child is checked. Any other button, or no
        // selection (id -1), gives 1.
        int productType = optionGroup.getCheckedRadioButtonId() == optionGroup.getChildAt(0).getId() ? 0 : 1;
        showProgress();
        // The request sends the preview's request id, `addressId`, `couponId` (0 when no usable
        // coupon), `productType` and an empty string.
        NetClient.requestNet((code, response, from) -> {
            hideProgress();
            if (code == ResultCode.SUCCESS && response.success) {
                // On success the new order's id is passed to the detail screen, and `finish`
                // removes this screen so Back does not return to a submitted order.
                IdBean bean = response.parseBody(CreateOrderRequest.class);
                Intent intent = new Intent(this, OrderDetailActivity.class);
                intent.putExtra("orderId", bean.id);
                startActivity(intent);
                finish();
            } else {
                DialogUtils.showToast(this, response.message);
            }
        }, new CreateOrderRequest(orderPreview.request.id,addressId, couponId, productType,""));
    }

    private void loadOrderPreview() {
        showProgress();
        NetClient.requestNet((code, response, from) -> {
            hideProgress();
            if (code == ResultCode.SUCCESS && response.success) {
                // The body is parsed into a `SubmitOrderRsp` and stored before binding, which
                // enables the coupon and submit handlers.
                orderPreview = response.parseBody(CreateSecondHandOrderRequest.class);
                bindOrderPreview(orderPreview);
                showProtocol(orderPreview.buyer_rule_url);
            } else {
                DialogUtils.showToast(this, response.message);
            }
        }, new CreateSecondHandOrderRequest(productId, sizeId, price, requestId));
    }

    private boolean validateAddress() {
        if (TextUtils.isEmpty(addressId)) {
            showTip("请填写收货地址");
            return false;
        }
        return true;
    }

    private void bindOrderPreview(SubmitOrderRsp data) {
        // With no default address only a prompt is shown, and `addressId` stays unset so `commit`
        // is blocked until an address is picked.
        if (data.address == null) {
            receiverText.setText("请选择收货地址");
        } else {
            // The numeric id is concatenated into a String to match what the address picker
            // returns.
            addressId = data.address.id+"";
            receiverText.setText(data.address.receiver_name);
            phoneText.setText(data.address.cellphone);
            StringBuilder addressBuilder = new StringBuilder();
            addressBuilder.append(data.address.province).append("  ").append(data.address.city).append("  ")
                    .append(data.address.district).append("  ").append(data.address.address);
            addressText.setText(addressBuilder);
        }

        // The tie-code row is hidden when the code is empty, though its text is still formatted.
        zipTieLayout.setVisibility(TextUtils.isEmpty(data.zip_tie_code) ? View.GONE : View.VISIBLE);
        zipTieCodeText.setText(getString(R.string.new_order_tie_code,data.zip_tie_code));

        GlideApp.with(this).load(data.request.sku_image_url).placeholder(R.drawable.image_default_bg).into(productImage);
        productNameText.setText(data.request.sku_name);
        productSizeText.setText(getString(R.string.unit_size,data.request.size));
        productPriceText.setText(getString(R.string.unit_price,data.request.price));
        expressFeeText.setText(getString(R.string.unit_price,data.buyer_express_fee));
        depositText.setText(getString(R.string.unit_price, data.request.deposit_price));

        // The coupon row shows either a no-coupon text in gray or the number of available coupons
        // in the accent color.
        if (data.coupons == null||data.coupons.isEmpty()) {
            couponText.setText(getString(R.string.new_order_no_availability));
            couponText.setTextColor(ContextCompat.getColor(this, R.color.color_text_gray));
        }else{
            couponText.setText(getString(R.string.new_ordrr_available_num, data.coupons.size()));
            couponText.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }

        // The total is price plus express fee; for example, 500 + 20 shows 520.0.
        // `Float.parseFloat` throws if either field is null or not a number.
        float price = Float.parseFloat(data.request.price);
        float registerAmount = price + Float.parseFloat(data.buyer_express_fee);
        amountText.setText(getString(R.string.new_order_amount_float, registerAmount));

        // The claim row appears only for orders without a `requestId`.
        claimLayout.setVisibility(TextUtils.isEmpty(requestId) ? View.VISIBLE : View.GONE);

        // Without ad data an empty string is loaded and the image is hidden.
        GlideApp.with(this).load(data.ad_data != null ? data.ad_data.getImage() : "").into(adImage);
        adImage.setVisibility(data.ad_data != null ? View.VISIBLE : View.GONE);
        tipsText.setText(getString(R.string.new_order_tips,data.tips));
    }

    private void showProtocol(final String url) {
        String text = getString(R.string.protocol_buyer);
        SpannableString span = new SpannableString(text);
        // The text is colored and made clickable from character index 5 to its end, so the
        // resource string must be at least 5 characters long or `setSpan` throws.
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorAccent)), 5, text.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ProtocolClickSpan protocolSpan = new ProtocolClickSpan(this);
        protocolSpan.setTitle(getString(R.string.protocol_buyer_title));
        protocolSpan.setUrl(url);
        span.setSpan(protocolSpan, 5, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolCheck.setText(span);
        // `LinkMovementMethod` lets the clickable span receive taps inside the `CheckBox` text,
        // and the transparent highlight hides the tap highlight.
        protocolCheck.setMovementMethod(LinkMovementMethod.getInstance());
        protocolCheck.setHighlightColor(Color.TRANSPARENT);
    }

    private void showTip(String msg) {
        final SnackbarBuilder builder = SnackbarBuilder.with(contentView);
        builder.setMessage(msg);
        builder.setColor(getResources().getColor(R.color.colorAccent));
        builder.show();
    }

    @Override
    protected void initView() {
        contentView = findViewById(android.R.id.content);
        receiverText = findViewById(R.id.new_order_text_receiver);
        phoneText = findViewById(R.id.new_order_text_phone);
        addressText = findViewById(R.id.new_order_text_address);
        zipTieLayout = findViewById(R.id.order_buckle_layout_code);
        zipTieCodeText = findViewById(R.id.order_buckle_text_code);
        productImage = findViewById(R.id.new_order_image_product);
        productNameText = findViewById(R.id.new_order_text_name);
        productSizeText = findViewById(R.id.new_order_text_size);
        productPriceText = findViewById(R.id.new_order_text_price);
        expressFeeText = findViewById(R.id.new_order_text_express);
        depositText = findViewById(R.id.new_order_text_margin);
        couponText = findViewById(R.id.new_order_text_coupon);
        amountText = findViewById(R.id.new_order_text_amount);
        claimLayout = findViewById(R.id.new_order_layout_claim);
        optionGroup = findViewById(R.id.new_order_group);
        adImage = findViewById(R.id.new_order_image_leka);
        tipsText = findViewById(R.id.new_order_text_tips);
        protocolCheck = findViewById(R.id.new_order_check_protocol);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or one that returns no intent leaves the current address and coupon
        // unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        switch (requestCode) {
            case 1://地址
                // The picker returns the address already formatted, so it is shown as is rather
                // than rebuilt from parts as in `bindOrderPreview`.
                addressId = data.getStringExtra("id");
                receiverText.setText(data.getStringExtra("name"));
                phoneText.setText(data.getStringExtra("phone"));
                addressText.setText(data.getStringExtra("address"));
                break;
            case 2://优惠券
                // Defaults to 0 when the picker sends no id.
                couponId = data.getIntExtra("couponId",0);
                String couponAmount = data.getStringExtra("amount");
                // `needAmount` is compared with the product price alone, without the express fee.
                // For example, a price of 300 with `needAmount` 500 clears the coupon.
                float needAmount = data.getFloatExtra("needAmount",0);
                // The express fee stays in the total whatever the coupon.
                float total = Float.parseFloat(orderPreview.request.price) + Float.parseFloat(orderPreview.buyer_express_fee);
                // An empty amount keeps whatever `couponId` the picker returned but shows the
                // no-coupon text and the undiscounted total.
                if (TextUtils.isEmpty(couponAmount)) {
                    couponText.setText("暂无可用优惠券");
                    amountText.setText(getString(R.string.new_order_amount_float,total));
                }else if(Float.parseFloat(orderPreview.request.price) < needAmount){
                    // The coupon is not usable, so it is not sent with the order.
                    couponId = 0;
                    couponText.setText("不满足使用条件，请重新选择");
                    amountText.setText(getString(R.string.new_order_amount_float,total));
                }else{
                    couponText.setText(getString(R.string.unit_price,couponAmount));
                    // Discounted total = price + express fee − coupon amount. For example,
                    // 500 + 20 − 50 shows 470.0.
                    amountText.setText(getString(R.string.new_order_amount_float,total-Float.parseFloat(couponAmount)));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_order);
    }

    @Override
    protected void initData() {
        // Extras are read first because both the title (through `requestId`) and the preview
        // request depend on them.
        readIntentExtras();
        setupTitle();
        loadOrderPreview();
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.new_order_layout_address).setOnClickListener(view -> pickAddress());
        // Taps on the tie-code row and the ad image read `orderPreview` without a null check.
        zipTieLayout.setOnClickListener(view -> tieCodeDetail());
        findViewById(R.id.new_order_layout_coupon).setOnClickListener(view -> clickCoupon());
        findViewById(R.id.new_order_btn_submit).setOnClickListener(view -> commit());
        adImage.setOnClickListener(view -> clickLeka());
    }
}
