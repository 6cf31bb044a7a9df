/*
 * Shows the order preview for a new item, lets the buyer change the address and coupon, and then
 * places the order. initData reads the intent extras, sets the title and requests the preview;
 * parseOrder stores the response in orderRsp, fills the views and builds the buyer-protocol link.
 * The address and coupon pickers report back through onActivityResult under request codes 1 and 2,
 * which update addressId, couponId and the shown total. The submit tap checks that the preview has
 * loaded, that an address is set and that the protocol box is ticked, then sends
 * CreateOrderRequest and opens the order detail on success.
 */
package com.qualeza.sindex.biz.order;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.qualeza.sindex.net.DataFrom;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.ApiResponse;
import com.qualeza.sindex.net.api.order.CreateSecondHandOrderRequest;
import com.qualeza.sindex.net.api.order.CreateOrderRequest;
import com.qualeza.sindex.span.ProtocolClickSpan;
import com.qualeza.sindex.utils.ToastUtils;
import com.qualeza.sindex.utils.snackbar.SnackbarBuilder;
import com.easemob.easeui.glide.GlideApp;

import java.util.ArrayList;

/**
 * 全新提交订单
 */
public class OrderSubmitActivity extends LoadingStateActivity {
    /**
     * Anchor for the snackbars in showTip; initView points it at the window content view.
     */
    private View rootView;
    private TextView receiverText, phoneText, addressText, zipTieCodeText, productNameText,
            sizeText, priceText, expressFeeText, depositText, couponText, amountText, tipsText;
    private ImageView productImage, adImage;
    private CheckBox protocolCheck;
    private FrameLayout zipTieLayout;
    private LinearLayout claimLayout;
    private RadioGroup shippingGroup;

    /**
     * requestId decides both the title and whether the claim section shows, and it is sent with
     * the preview request. addressId comes from the preview's default address or from the picker;
     * while it is empty, submitting is blocked.
     */
    private String productId, sizeId, requestId, addressId, price;
    /**
     * Stays 0 until a usable coupon is picked; getIntExtra also falls back to 0 when the result
     * has no couponId.
     */
    private int couponId;
    /**
     * Null until the preview request succeeds; the coupon and submit taps return early while it is
     * null.
     */
    private SubmitOrderRsp orderRsp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_order);
    }

    @Override
    protected void initData() {
        loadIntentExtras();
        initTitle();
        loadOrderInfo();
    }

    private void initTitle() {
        // An empty or missing requestId gives the plain title; any other value gives the
        // buckle-order title.
        String title = TextUtils.isEmpty(requestId) ? "全新订单" : "带扣全新订单";
        setTitleText(title);
    }

    private void loadIntentExtras() {
        productId = getIntent().getStringExtra("productId");
        sizeId = getIntent().getStringExtra("sizeId");
        price = getIntent().getStringExtra("price");
        requestId = getIntent().getStringExtra("requestId");
    }

    //提交订单
    private void submitOrder() {
        //收货物流：选中第一项为0，否则为1
        int isSelf = shippingGroup.getCheckedRadioButtonId() ==
                shippingGroup.getChildAt(0).getId() ? 0 : 1;
        // The progress shown here is hidden in parseSubmitOrder on both success and failure.
        showProgress();
        // No service ids exist for this order type, so an empty string is sent; couponId is 0 when
        // no usable coupon was picked.
        NetClient.requestNet(this::parseSubmitOrder
                , new CreateOrderRequest(orderRsp.request.id
                        , addressId, couponId, isSelf, ""));
    }

    //订单提交结果
    private void parseSubmitOrder(int code, ApiResponse rsp, DataFrom from) {
        hideProgress();
        // The order only counts as placed when both the transport code and the body's success flag
        // agree; otherwise the server message is toasted.
        if (code == ResultCode.SUCCESS && rsp.success) {
            IdBean bean = rsp.parseBody(CreateOrderRequest.class);
            Intent it = new Intent(this, OrderDetailActivity.class);
            // The new order's id is passed on, and finish removes this form from the back stack so
            // going back does not return to it.
            it.putExtra("orderId", bean.id);
            startActivity(it);
            finish();
        } else {
            ToastUtils.show(this, rsp.message);
        }
    }

    //请求订单信息
    private void loadOrderInfo() {
        showProgress();
        // Sends the four extras exactly as they were read from the intent; parseOrder receives the
        // result.
        NetClient.requestNet(this::parseOrder
                , new CreateSecondHandOrderRequest(productId, sizeId, price, requestId));
    }

    //订单信息结果
    private void parseOrder(int code, ApiResponse rsp, DataFrom from) {
        hideProgress();
        if (code == ResultCode.SUCCESS && rsp.success) {
            // Stored before binding because the tap listeners and onActivityResult later read the
            // response from this field.
            orderRsp = rsp.parseBody(CreateSecondHandOrderRequest.class);
            bindOrderData(orderRsp);
            //加载买家协议
            showBuyerProtocol(orderRsp.buyer_rule_url);
        } else {
            ToastUtils.show(this, rsp.message);
        }
    }

    //验证收货地址
    private boolean isAddressValid() {
        // A null or empty id shows a snackbar and stops the submit.
        if (TextUtils.isEmpty(addressId)) {
            showTip("请填写收货地址");
            return false;
        }
        return true;
    }

    //绑定订单信息
    private void bindOrderData(SubmitOrderRsp data) {
        //收货地址
        if (data.address == null) {
            receiverText.setText("请选择收货地址");
        } else {
            // A default address in the preview fills addressId, so picking an address is optional
            // in that case.
            addressId = data.address.id + "";
            receiverText.setText(data.address.receiver_name);
            phoneText.setText(data.address.cellphone);
            // Joins province, city, district and street with two spaces between each part.
            addressText.setText(new StringBuilder().append(data.address.province)
                    .append("  ").append(data.address.city).append("  ")
                    .append(data.address.district).append("  ")
                    .append(data.address.address));
        }

        //带扣码及商品信息
        zipTieLayout.setVisibility(TextUtils.isEmpty(data.zip_tie_code) ? View.GONE : View.VISIBLE);
        // The code text is set even when the layout is hidden, which is harmless because the text
        // is not seen.
        zipTieCodeText.setText(getString(R.string.new_order_tie_code, data.zip_tie_code));
        // The default background shows while the product image loads.
        GlideApp.with(this)
                .load(data.request.sku_image_url)
                .placeholder(R.drawable.image_default_bg)
                .into(productImage);
        productNameText.setText(data.request.sku_name);
        //尺寸
        sizeText.setText(getString(R.string.unit_size, data.request.size));
        //售价
        priceText.setText(getString(R.string.unit_price, data.request.price));
        //快递费
        expressFeeText.setText(getString(R.string.unit_price, data.buyer_express_fee));
        //保证金
        depositText.setText(getString(R.string.unit_price, data.request.deposit_price));

        //优惠券
        if (data.coupons == null || data.coupons.isEmpty()) {
            // With no coupons the text is grey; otherwise it shows the coupon count in the accent
            // colour.
            couponText.setText(getString(R.string.new_order_no_availability));
            couponText.setTextColor(ContextCompat.getColor(this, R.color.color_text_gray));
        } else {
            couponText.setText(getString(R.string.new_ordrr_available_num, data.coupons.size()));
            couponText.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }

        //实付款
        float amount = Float.parseFloat(data.request.price) + Float.parseFloat(data.buyer_express_fee);
        // The paid amount is price plus express fee, without the deposit or any coupon; for
        // example "500" and "20" give 520.0. Both strings must parse as floats.
        amountText.setText(getString(R.string.new_order_amount_float, amount));

        //是否索赔
        claimLayout.setVisibility(TextUtils.isEmpty(requestId) ? View.VISIBLE : View.GONE);

        //广告
        GlideApp.with(this)
                .load(data.ad_data == null ? "" : data.ad_data.getImage())
                .into(adImage);
        // The ad image is hidden when there is no ad; in that case Glide is given an empty string
        // to load.
        adImage.setVisibility(data.ad_data == null ? View.GONE : View.VISIBLE);

        //备注
        tipsText.setText(getString(R.string.new_order_tips, data.tips));
    }

    //买家协议
    private void showBuyerProtocol(String url) {
        // Only the text from index 5 to the end is coloured and made clickable, so the first five
        // characters stay plain.
        SpannableString privacy = new SpannableString(getString(R.string.protocol_buyer));
        privacy.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorAccent)), 5, privacy.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ProtocolClickSpan link = new ProtocolClickSpan(this);
        link.setTitle(getString(R.string.protocol_buyer_title));
        link.setUrl(url);
        // The link opens the buyer rule URL from the preview under the protocol title.
        privacy.setSpan(link, 5, privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolCheck.setText(privacy);
        // Clickable spans in a TextView only respond to taps once LinkMovementMethod is set.
        protocolCheck.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops a tinted box from appearing over the link when it is
        // tapped.
        protocolCheck.setHighlightColor(Color.TRANSPARENT);
    }

    private void showTip(String txt) {
        SnackbarBuilder bar = SnackbarBuilder.make(rootView);
        bar.setMessage(txt);
        bar.setColor(getResources().getColor(R.color.colorAccent));
        bar.show();
    }

    /**
     * Request code 1 (address) and 2 (coupon) must match the cases in onActivityResult.
     */
    @Override
    protected void initListeners() {
        //地址
        findViewById(R.id.new_order_layout_address)
                .setOnClickListener(v -> startActivityForResult(
                        new Intent(this, PickAddressActivity.class), 1));

        //带扣鉴定详情
        zipTieLayout.setOnClickListener(v -> {
            // Opens the buckle inspection page given by the preview's zip_tie_post_link.
            Intent it = new Intent(this, WebActivity.class);
            it.putExtra("title", "带扣鉴定详情");
            it.putExtra("url", orderRsp.zip_tie_post_link);
            startActivity(it);
        });

        //优惠券
        findViewById(R.id.new_order_layout_coupon)
                .setOnClickListener(v -> {
                    // Taps are ignored until the preview has loaded.
                    if (orderRsp == null) return;
                    // A missing or empty coupon list shows a tip instead of opening the picker.
                    if (orderRsp.coupons == null || orderRsp.coupons.isEmpty()) {
                        showTip("暂无可用优惠券");
                        return;
                    }
                    Intent it = new Intent(this, CouponPickActivity.class);
                    // The picker receives the current couponId, so it can mark the current choice,
                    // and the full coupon list; the cast requires the list to be an ArrayList of
                    // Parcelable items.
                    it.putExtra("isPickMode", true);
                    //选中id
                    it.putExtra("checkId", couponId);
                    //优惠券数据
                    it.putParcelableArrayListExtra("datas", (ArrayList<? extends Parcelable>) orderRsp.coupons);
                    startActivityForResult(it, 2);
                });

        //提交
        findViewById(R.id.new_order_btn_submit)
                .setOnClickListener(v -> {
                    // The checks run in order: preview loaded, then address, then protocol; only
                    // the first failing check gives feedback.
                    if (orderRsp == null) return;
                    //验证收货地址
                    if (!isAddressValid()) return;
                    //买家协议
                    if (!protocolCheck.isChecked()) {
                        showTip("请先阅读并同意《买家协议》");
                        return;
                    }
                    //提交订单
                    submitOrder();
                });

        //广告
        adImage.setOnClickListener(v -> {
            // Opens the ad's URL with the ad's title in the web screen.
            Intent it = new Intent(this, WebActivity.class);
            it.putExtra("title", orderRsp.ad_data.getTitle());
            it.putExtra("url", orderRsp.ad_data.getUrl());
            startActivity(it);
        });
    }

    @Override
    protected void initView() {
        rootView = findViewById(android.R.id.content);
        receiverText = findViewById(R.id.new_order_text_receiver);
        phoneText = findViewById(R.id.new_order_text_phone);
        addressText = findViewById(R.id.new_order_text_address);
        zipTieLayout = findViewById(R.id.order_buckle_layout_code);
        zipTieCodeText = findViewById(R.id.order_buckle_text_code);
        productImage = findViewById(R.id.new_order_image_product);
        productNameText = findViewById(R.id.new_order_text_name);
        sizeText = findViewById(R.id.new_order_text_size);
        priceText = findViewById(R.id.new_order_text_price);
        expressFeeText = findViewById(R.id.new_order_text_express);
        depositText = findViewById(R.id.new_order_text_margin);
        couponText = findViewById(R.id.new_order_text_coupon);
        amountText = findViewById(R.id.new_order_text_amount);
        claimLayout = findViewById(R.id.new_order_layout_claim);
        shippingGroup = findViewById(R.id.new_order_group);
        adImage = findViewById(R.id.new_order_image_leka);
        tipsText = findViewById(R.id.new_order_text_tips);
        protocolCheck = findViewById(R.id.new_order_check_protocol);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, results without data and unknown request codes change nothing.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:  //地址信息
                    // The picker's id, name, phone and address replace the address that was shown.
                    addressId = data.getStringExtra("id");
                    receiverText.setText(data.getStringExtra("name"));
                    phoneText.setText(data.getStringExtra("phone"));
                    addressText.setText(data.getStringExtra("address"));
                    break;

                case 2:  //优惠券
                    couponId = data.getIntExtra("couponId", 0);
                    String amount = data.getStringExtra("amount");
                    //优惠券使用门槛
                    float needPrice = data.getFloatExtra("needAmount", 0);

                    // The buyer express fee stays in the total whatever the coupon.
                    float total = Float.parseFloat(orderRsp.request.price) + Float.parseFloat(orderRsp.buyer_express_fee);
                    // An empty amount counts as no coupon; the total is then price plus express
                    // fee, as bindOrderData shows it.
                    if (TextUtils.isEmpty(amount)) {
                        couponText.setText("暂无可用优惠券");
                        amountText.setText(getString(R.string.new_order_amount_float, total));
                    } else {
                        // The coupon applies when the price reaches the threshold. For example,
                        // price "500" and express fee "20" with needAmount 300 and amount "50"
                        // show 470.0. Price and amount may have decimals.
                        if (!(Float.parseFloat(orderRsp.request.price) < needPrice)) {
                            // Only this branch uses the string form of the total, so the shown
                            // value keeps the float's text such as "470.0".
                            couponText.setText(getString(R.string.unit_price, amount));
                            String afterPrice = (total - Float.parseFloat(amount)) + "";
                            amountText.setText(getString(R.string.new_order_amount, afterPrice));
                        } else {
                            // The coupon is not usable, so it is not sent with the order.
                            couponId = 0;
                            couponText.setText("不满足使用条件，请重新选择");
                            amountText.setText(getString(R.string.new_order_amount_float, total));
                        }
                    }
                    break;
            }
        }
    }
}
