/*
 * Shows the order preview for a second-hand request, lets the buyer add optional paid services,
 * change the address and coupon, and then places the order. initData reads requestId, sets the
 * title, prepares the service list and requests the preview; the response is kept in orderRsp and
 * fills the views, the protocol link and the service list. The field price holds the running total
 * of the item price plus the checked service prices, and discount holds the applied coupon amount;
 * the service listener and the coupon result both show price minus discount. On submit the checked
 * service ids are joined with commas and sent with the address, coupon and shipping choice.
 */
package com.qualeza.sindex.biz.order.second;

import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateActivity;
import com.qualeza.sindex.biz.WebActivity;
import com.qualeza.sindex.biz.order.detail.OrderDetailActivity;
import com.qualeza.sindex.biz.personal.address.pick.PickAddressActivity;
import com.qualeza.sindex.biz.personal.coupon.CouponPickActivity;
import com.qualeza.sindex.model.order.submit.IdBean;
import com.qualeza.sindex.model.order.submit.ServicesBean;
import com.qualeza.sindex.model.order.submit.SubmitOrderRsp;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.api.order.NewSecondHandOrderRequest;
import com.qualeza.sindex.net.api.order.CreateOrderRequest;
import com.qualeza.sindex.span.ProtocolClickSpan;
import com.qualeza.sindex.utils.IntentNavigator;
import com.qualeza.sindex.utils.ToastUtils;
import com.qualeza.sindex.utils.snackbar.SnackbarBuilder;
import com.easemob.easeui.glide.GlideApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 二手提交订单
 */
public class OrderSubmitActivity extends LoadingStateActivity {
    /**
     * Anchor for the snackbars in showTip; initView points it at the window content view.
     */
    private View rootView;
    private TextView receiverText, phoneText, addressText, nameText, sizeText, priceText,
            depositText, couponText, amountText, tipsText;
    private ImageView productImage, adImage;
    private CheckBox protocolCheck;
    private RecyclerView serviceRecycler;
    private RadioGroup shippingGroup;

    /**
     * requestId is the only intent extra and selects the request to preview. addressId is filled
     * from the preview's default address or from the picker.
     */
    private String requestId, addressId;
    /**
     * 0 when no coupon is picked or the picked one misses its threshold; it is sent with the order
     * and passed to the picker as the current choice.
     */
    private int couponId;

    /**
     * Running total without the coupon: bindOrderData sets it to the request price, and each
     * service check adds or subtracts that service's price.
     */
    private float price;
    /**
     * The picked coupon's amount while its threshold is met, else 0; it comes off the total.
     */
    private float discount;
    /**
     * Created in initServiceList before the preview request, so the response can fill it.
     */
    private OptionalServiceAdapter serviceAdapter;
    private SubmitOrderRsp orderRsp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_submit_order);
    }

    @Override
    protected void initData() {
        loadIntentExtras();
        setTitleText("二手订单");
        // The adapter must exist before loadOrderInfo's response calls setNewData on it.
        initServiceList();
        loadOrderInfo();
    }

    private void loadIntentExtras() {
        requestId = getIntent().getStringExtra("requestId");
    }

    //提交订单
    private void submitOrder() {
        //可选服务
        List<Object> serviceIds = new ArrayList<>();
        // Gathers the ids of the checked services; for example, ids 3 and 7 checked give "3,7",
        // and none checked gives an empty string.
        for (ServicesBean bean : serviceAdapter.getData()) {
            if (bean.isCheck) serviceIds.add(bean.id);
        }
        String serviceId = TextUtils.join(",", serviceIds);

        //物流
        int isSelf = shippingGroup.getCheckedRadioButtonId() ==
                shippingGroup.getChildAt(0).getId() ? 0 : 1;
        showProgress();
        // On success the new order's id is passed to the detail screen and this form is finished;
        // otherwise the server message is toasted.
        NetClient.requestNet((code, rsp, from) -> {
            hideProgress();
            if (code == ResultCode.SUCCESS && rsp.success) {
                IdBean bean = rsp.parseBody(CreateOrderRequest.class);
                Intent it = new Intent(this, OrderDetailActivity.class);
                it.putExtra("orderId", bean.id);
                startActivity(it);
                finish();
            } else ToastUtils.show(this, rsp.message);
        }, new CreateOrderRequest(orderRsp.request.id
                , addressId, couponId, isSelf, serviceId));
    }

    private void initServiceList() {
        // The listener changes the running total by one service's price per toggle rather than
        // recomputing it from the whole list.
        serviceAdapter = new OptionalServiceAdapter();
        //选中服务时加价，取消时减价
        serviceAdapter.setServiceCheckListener(bean -> {
            // Checking a 30 service on a 500 total gives 530.0; unchecking it gives 500.0 again.
            // An applied coupon stays off the shown total. The value is shown via string
            // concatenation, so it keeps the ".0".
            price = bean.isCheck ? price + bean.price : price - bean.price;
            amountText.setText(getString(R.string.new_order_amount, "" + (price - discount)));
        });
        serviceRecycler.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration divider = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        // A vertical divider drawn with the app's divider shape separates the service rows.
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.shape_divier));
        serviceRecycler.addItemDecoration(divider);
        serviceRecycler.setAdapter(serviceAdapter);
    }

    //请求订单信息
    private void loadOrderInfo() {
        showProgress();
        NetClient.requestNet((code, rsp, from) -> {
            hideProgress();
            if (code == ResultCode.SUCCESS && rsp.success) {
                // Stored before binding because showBuyerProtocol, the tap listeners and
                // onActivityResult read this field.
                orderRsp = rsp.parseBody(NewSecondHandOrderRequest.class);
                bindOrderData(orderRsp);
                //加载买家协议
                showBuyerProtocol();
                //可选服务
                for (ServicesBean bean : orderRsp.services) bean.viewType = ServicesBean.TYPE_CHECK;
                // Every service is marked TYPE_CHECK before the list goes to the adapter.
                serviceAdapter.setNewData(orderRsp.services);
            } else ToastUtils.show(this, rsp.message);
        }, new NewSecondHandOrderRequest(requestId));
    }

    //买家协议
    private void showBuyerProtocol() {
        // Only the text from index 5 to the end is coloured and made clickable, and it links to
        // the preview's buyer rule URL. LinkMovementMethod lets the span receive taps, and the
        // transparent highlight avoids a tinted box.
        SpannableString privacy = new SpannableString(getString(R.string.protocol_buyer));
        privacy.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorAccent)), 5, privacy.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ProtocolClickSpan link = new ProtocolClickSpan(this);
        link.setTitle(getString(R.string.protocol_buyer_title));
        link.setUrl(orderRsp.buyer_rule_url);
        privacy.setSpan(link, 5, privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolCheck.setText(privacy);
        protocolCheck.setMovementMethod(LinkMovementMethod.getInstance());
        protocolCheck.setHighlightColor(android.graphics.Color.TRANSPARENT);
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
    private void bindOrderData(SubmitOrderRsp rsp) {
        //收货地址
        if (rsp.address == null) {
            receiverText.setText("请选择收货地址");
        } else {
            // A default address in the preview fills addressId, so picking an address is optional
            // in that case.
            addressId = rsp.address.id + "";
            receiverText.setText(rsp.address.receiver_name);
            phoneText.setText(rsp.address.cellphone);
            // Joins province, city, district and street with two spaces between each part.
            addressText.setText(new StringBuilder().append(rsp.address.province)
                    .append("  ").append(rsp.address.city).append("  ")
                    .append(rsp.address.district).append("  ")
                    .append(rsp.address.address));
        }

        //绑定商品信息
        GlideApp.with(this)
                .load(rsp.request.sku_image_url)
                .placeholder(R.drawable.image_default_bg)
                .into(productImage);
        nameText.setText(rsp.request.sku_name);
        sizeText.setText(getString(R.string.unit_size, rsp.request.size));
        priceText.setText(getString(R.string.unit_price, rsp.request.price));
        // The shown amount starts as the raw price string, with no services or coupon; the field
        // price below starts from the same value and must parse as a float.
        depositText.setText(getString(R.string.unit_price, rsp.request.deposit_price));

        //实付款
        amountText.setText(getString(R.string.new_order_amount, rsp.request.price));

        //实付款默认的不含服务费的，后期选中时加，没有选中时减
        price = Float.parseFloat(rsp.request.price);

        //广告
        GlideApp.with(this)
                .load(rsp.ad_data == null ? "" : rsp.ad_data.getImage())
                .into(adImage);
        // The ad image is hidden when there is no ad; in that case Glide is given an empty string
        // to load.
        adImage.setVisibility(rsp.ad_data == null ? View.GONE : View.VISIBLE);

        //备注
        tipsText.setText(getString(R.string.new_order_tips, rsp.tips));
    }

    private void showTip(String tips) {
        SnackbarBuilder bar = SnackbarBuilder.make(rootView);
        bar.setMessage(tips);
        bar.setColor(getResources().getColor(R.color.colorAccent));
        bar.show();
    }

    @Override
    protected void initListeners() {
        //地址
        findViewById(R.id.second_order_layout_address)
                .setOnClickListener(v -> {
                    // Unlike the new-item screen, the address picker only opens once the preview
                    // has loaded.
                    if (orderRsp == null) return;
                    startActivityForResult(new Intent(this
                            , PickAddressActivity.class), 1);
                });

        //优惠券
        findViewById(R.id.second_order_layout_coupon)
                .setOnClickListener(v -> {
                    if (orderRsp == null) return;
                    // A missing or empty coupon list shows a tip instead of opening the picker;
                    // the cast requires an ArrayList of Parcelable items.
                    if (orderRsp.coupons == null || orderRsp.coupons.isEmpty()) {
                        showTip("暂无可用优惠券");
                        return;
                    }
                    Intent it = new Intent(this, CouponPickActivity.class);
                    it.putExtra("isPickMode", true);
                    //选中id
                    it.putExtra("checkId", couponId);
                    //优惠券数据
                    it.putParcelableArrayListExtra("datas", (ArrayList<? extends Parcelable>) orderRsp.coupons);
                    startActivityForResult(it, 2);
                });

        //服务说明
        findViewById(R.id.second_order_text_service)
                .setOnClickListener(v -> {
                    if (orderRsp == null) return;
                    // Opens the service description page given by the preview's clean_service_url.
                    IntentNavigator.openWeb(this, orderRsp.clean_service_url, "", false);
                });

        //提交
        findViewById(R.id.second_order_btn_submit)
                .setOnClickListener(view -> {
                    // Taps are ignored until the preview has loaded.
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
        receiverText = findViewById(R.id.second_order_text_receiver);
        phoneText = findViewById(R.id.second_order_text_phone);
        addressText = findViewById(R.id.second_order_text_address);
        productImage = findViewById(R.id.second_order_image_product);
        nameText = findViewById(R.id.second_order_text_name);
        sizeText = findViewById(R.id.second_order_text_size);
        priceText = findViewById(R.id.second_order_text_price);
        depositText = findViewById(R.id.second_order_text_margin);
        couponText = findViewById(R.id.second_order_text_coupon);
        serviceRecycler = findViewById(R.id.second_order_recycler_service);
        amountText = findViewById(R.id.second_order_text_amount);
        shippingGroup = findViewById(R.id.second_order_group);
        adImage = findViewById(R.id.second_order_image_leka);
        tipsText = findViewById(R.id.second_order_text_tips);
        protocolCheck = findViewById(R.id.second_order_check_protocol);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, results without data and unknown request codes change nothing.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:  //修改地址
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
                    // Cleared first so that a previous coupon's discount is not kept when the new
                    // result is empty or misses the threshold.
                    discount = 0;
                    // An empty amount counts as no coupon; the running total with services is
                    // shown.
                    if (TextUtils.isEmpty(amount)) {
                        couponText.setText("暂无可用优惠券");
                        amountText.setText(getString(R.string.new_order_amount, price + ""));
                    } else {
                        // The threshold is checked against request.price only, not the total with
                        // services.
                        if (!(Float.parseFloat(orderRsp.request.price) < needPrice)) {
                            couponText.setText(getString(R.string.unit_price, amount));
                            // The discount comes off the running total with services, e.g. 530.0 -
                            // 50 gives "480.0", and stays off it when services change.
                            discount = Float.parseFloat(amount);
                            String afterPrice = (price - discount) + "";
                            amountText.setText(getString(R.string.new_order_amount, afterPrice));
                        } else {
                            // The coupon is not usable, so it is not sent with the order.
                            couponId = 0;
                            couponText.setText("不满足使用条件，请重新选择");
                            // The total shown is the running total with services and no discount,
                            // because discount was reset above.
                            amountText.setText(getString(R.string.new_order_amount, price + ""));
                        }
                    }
                    break;
            }
        }
    }
}
