/*
 * Checkout screen for a second-hand order. initData reads the request id, sets up the service list
 * and fetches an order preview; the reply is kept in submitResult and bound to the views. The
 * running total starts at the item price, changes as services are checked or unchecked, and the
 * coupon discount is taken off when it is shown. The address and coupon are picked in other
 * screens under request codes 1 and 2 and applied in onActivityResult. Submitting sends the chosen
 * address, coupon, mode and service ids, then opens the new order's detail screen and closes this
 * one. Most click handlers do nothing until the preview has loaded.
 */
package com.qualeza.sindex.biz.order.second;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.qualeza.sindex.net.api.order.CreateOrderRequest;
import com.qualeza.sindex.net.api.order.NewSecondHandOrderRequest;
import com.qualeza.sindex.span.ProtocolClickSpan;
import com.qualeza.sindex.utils.DialogUtils;
import com.qualeza.sindex.utils.IntentNavigator;
import com.qualeza.sindex.utils.snackbar.SnackbarBuilder;
import com.easemob.easeui.glide.GlideApp;

import java.util.ArrayList;
import java.util.List;

public class SecondCommitActivity extends LoadingStateActivity {

    private View contentView;
    private TextView receiverText;
    private TextView phoneText;
    private TextView addressText;
    private ImageView productImage;
    private TextView nameText;
    private TextView sizeText;
    private TextView priceText;
    private TextView marginText;
    private TextView couponText;
    private LinearLayout serviceContainer;
    private RecyclerView serviceRecycler;
    private TextView amountText;
    private RadioGroup modeGroup;
    private ImageView adImage;
    private TextView tipsText;
    private CheckBox protocolCheck;

    /**
     * Null until loadOrderData succeeds. Most handlers check it first, and submit, the coupon
     * check and the protocol link all read fields from it.
     */
    private SubmitOrderRsp submitResult;
    private OptionalServiceAdapter serviceAdapter;
    /**
     * Starts at the request price in bindOrderData, and each service toggle adds or subtracts that
     * service's price. The discount is not included.
     */
    private float totalAmount;
    /**
     * The picked coupon's amount while its threshold is met, else 0; it comes off the total.
     */
    private float discount;
    /**
     * addressId comes from the preview's address or from the address picker. While it is null or
     * empty, submitting is blocked.
     */
    private String requestId, addressId;
    /**
     * Zero means no coupon. It is sent with the order as it stands.
     */
    private int couponId;

    /**
     * Uses serviceRecycler and amountText, so it must run after initView has looked them up.
     */
    private void initServiceList() {
        serviceAdapter = new OptionalServiceAdapter();
        serviceAdapter.setServiceCheckListener((servicesBean) -> {
            // For example, a price of 100 and a checked service of 20 give 120; unchecking it
            // brings the total back to 100. The label then shows 120 minus the discount, such as
            // 110.0 with a discount of 10.
            totalAmount = servicesBean.isCheck ? totalAmount + servicesBean.price
                    : totalAmount - servicesBean.price;
            amountText.setText(getString(R.string.new_order_amount, (totalAmount - discount) + ""));
        });
        serviceRecycler.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat
                .getDrawable(this, R.drawable.shape_divier));
        serviceRecycler.addItemDecoration(itemDecoration);
        serviceRecycler.setAdapter(serviceAdapter);
    }

    private void readRequestId() {
        // May be null when the extra is missing; it is passed unchanged to the preview request.
        requestId = getIntent().getStringExtra("requestId");
    }

    private void submitOrder() {
        List<String> services = new ArrayList<>();
        // Only the ids of checked services are sent. With ids 3 and 7 checked this gives "3,7",
        // and with none checked it gives an empty string.
        for (ServicesBean data : serviceAdapter.getData()) {
            if (data.isCheck) {
                services.add(data.id);
            }
        }
        String ids = TextUtils.join(",", services);
        // Mode 0 only when the first radio child is checked. Any other choice, including no choice
        // at all (id -1), becomes 1.
        int type = modeGroup.getCheckedRadioButtonId() == modeGroup.getChildAt(0).getId() ? 0 : 1;
        showProgress();
        NetClient.requestNet((resultCode, response, from) -> {
            hideProgress();
            // Success needs both a SUCCESS code and a successful response. Any other result shows
            // the server's message and leaves the form open.
            if (resultCode == ResultCode.SUCCESS && response.success) {
                IdBean id = response.parseBody(CreateOrderRequest.class);
                Intent intent = new Intent(this, OrderDetailActivity.class);
                intent.putExtra("orderId", id.id);
                startActivity(intent);
                // Closing this screen after opening the order detail means going back does not
                // return to the submitted form.
                finish();
            } else {
                DialogUtils.showToast(SecondCommitActivity.this, response.message);
            }
        }, new CreateOrderRequest(submitResult.request.id, addressId, couponId, type, ids));
    }


    private void loadOrderData() {
        showProgress();
        NetClient.requestNet((resultCode, response, from) -> {
            hideProgress();
            if (resultCode == ResultCode.SUCCESS && response.success) {
                // submitResult is stored before binding, because setupProtocolText reads
                // buyer_rule_url from it.
                submitResult = response.parseBody(NewSecondHandOrderRequest.class);
                bindOrderData(submitResult);
                setupProtocolText();

                // Services are offered only when the list is non-empty and zip_tie_code is empty.
                // Otherwise the section is hidden and the adapter stays empty, so submitOrder
                // sends no service ids.
                if (submitResult.services != null && !submitResult.services.isEmpty() &&
                        TextUtils.isEmpty(submitResult.zip_tie_code)) {
                    serviceContainer.setVisibility(View.VISIBLE);
                    for (ServicesBean data : submitResult.services) {
                        // Every service is forced into a checkbox row, so each one can be toggled
                        // and counted in the total.
                        data.viewType = ServicesBean.TYPE_CHECK;
                    }
                    serviceAdapter.setNewData(submitResult.services);
                } else {
                    serviceContainer.setVisibility(View.GONE);
                }
            } else {
                DialogUtils.showToast(this, response.message);
            }
        }, new NewSecondHandOrderRequest(requestId));
    }

    /**
     * 买家协议文字：第 5 个字符之后着色并可点击
     */
    private void setupProtocolText() {
        SpannableString spannableString = new SpannableString(getString(R.string.protocol_buyer));
        spannableString.setSpan(new ForegroundColorSpan(
                        ContextCompat.getColor(this, R.color.colorAccent)),
                5, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ProtocolClickSpan protocolClickSpan = new ProtocolClickSpan(this);
        protocolClickSpan.setTitle(getString(R.string.protocol_buyer_title));
        protocolClickSpan.setUrl(submitResult.buyer_rule_url);
        // The click span covers the same range as the colour span, so only the coloured part opens
        // the buyer rules page.
        spannableString.setSpan(protocolClickSpan, 5, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolCheck.setText(spannableString);
        // LinkMovementMethod passes taps in the text to its clickable spans, and the transparent
        // highlight keeps the tapped part from being tinted.
        protocolCheck.setMovementMethod(LinkMovementMethod.getInstance());
        protocolCheck.setHighlightColor(Color.TRANSPARENT);
    }

    private boolean validateAddress() {
        // Only checks that an address id exists. Both the preview address and the picker result
        // set it.
        if (TextUtils.isEmpty(addressId)) {
            showToast("请填写收货地址");
            return false;
        }
        return true;
    }

    private void bindOrderData(SubmitOrderRsp data) {
        // With no address in the preview, a prompt is shown and addressId keeps its current value,
        // usually null, so submitting asks the user to pick one.
        if (data.address == null) {
            receiverText.setText("请选择收货地址");
        } else {
            addressId = data.address.id + "";
            receiverText.setText(data.address.receiver_name);
            phoneText.setText(data.address.cellphone);
            addressText.setText(data.address.province + "  " + data.address.city
                    + "  " + data.address.district + "  " + data.address.address);
        }
        GlideApp.with(this).load(data.request.sku_image_url)
                .placeholder(R.drawable.image_default_bg)
                .into(productImage);
        nameText.setText(data.request.sku_name);
        sizeText.setText(getString(R.string.unit_size, data.request.size));
        priceText.setText(getString(R.string.unit_price, data.request.price));
        marginText.setText(getString(R.string.unit_price, data.request.deposit_price));
        // The label first shows the raw price string. After any change it shows a float instead,
        // such as 100.0.
        amountText.setText(getString(R.string.new_order_amount, data.request.price));
        // The price must parse as a float or a NumberFormatException is thrown. This value is the
        // base of every later total.
        totalAmount = Float.parseFloat(data.request.price);
        // With no ad data an empty path is loaded and the image is hidden.
        GlideApp.with(this).load(data.ad_data != null ? data.ad_data.getImage() : "")
                .into(adImage);
        adImage.setVisibility(data.ad_data != null ? View.VISIBLE : View.GONE);
        tipsText.setText(getString(R.string.new_order_tips, data.tips));
    }

    private void showToast(String msg) {
        // Messages are shown as a snackbar on the content view in the accent colour, not as a
        // system toast.
        SnackbarBuilder builder = SnackbarBuilder.make(contentView);
        builder.setMessage(msg);
        builder.setColor(getResources().getColor(R.color.colorAccent));
        builder.show();
    }

    @Override
    protected void initView() {
        contentView = findViewById(android.R.id.content);
        receiverText = findViewById(R.id.second_order_text_receiver);
        phoneText = findViewById(R.id.second_order_text_phone);
        addressText = findViewById(R.id.second_order_text_address);
        productImage = findViewById(R.id.second_order_image_product);
        nameText = findViewById(R.id.second_order_text_name);
        sizeText = findViewById(R.id.second_order_text_size);
        priceText = findViewById(R.id.second_order_text_price);
        marginText = findViewById(R.id.second_order_text_margin);
        couponText = findViewById(R.id.second_order_text_coupon);
        serviceContainer = findViewById(R.id.second_order_service_container);
        serviceRecycler = findViewById(R.id.second_order_recycler_service);
        amountText = findViewById(R.id.second_order_text_amount);
        modeGroup = findViewById(R.id.second_order_group);
        adImage = findViewById(R.id.second_order_image_leka);
        tipsText = findViewById(R.id.second_order_text_tips);
        protocolCheck = findViewById(R.id.second_order_check_protocol);
    }

    @Override
    protected void initData() {
        readRequestId();
        setActionBarTitle("二手订单");
        initServiceList();
        loadOrderData();
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.second_order_layout_address).setOnClickListener(view -> {
            if (submitResult == null) {
                return;
            }
            // Request code 1 is handled in onActivityResult, which copies the returned address
            // into the views and into addressId.
            startActivityForResult(new Intent(this, PickAddressActivity.class), 1);
        });
        findViewById(R.id.second_order_layout_coupon).setOnClickListener(view -> {
            if (submitResult == null) {
                return;
            }
            // With no coupons a message is shown and the picker is not opened.
            if (submitResult.coupons == null || submitResult.coupons.isEmpty()) {
                showToast("暂无可用优惠券");
                return;
            }
            Intent intent = new Intent(this, CouponPickActivity.class);

            intent.putExtra("isPickMode", true);
            // The current couponId is passed in so the picker can show the existing choice; it is
            // 0 when none is chosen.
            intent.putExtra("checkId", couponId);
            // The cast needs the coupons list to be an ArrayList of Parcelable items at runtime.
            intent.putParcelableArrayListExtra("datas", (ArrayList<? extends Parcelable>) submitResult.coupons);
            // Request code 2 is handled in onActivityResult, which checks the coupon's threshold
            // and sets discount.
            startActivityForResult(intent, 2);
        });
        findViewById(R.id.second_order_text_service).setOnClickListener(view -> {
            if (submitResult == null) {
                return;
            }
            IntentNavigator.openWeb(SecondCommitActivity.this,
                    submitResult.clean_service_url,
                    "",
                    false);
        });
        findViewById(R.id.second_order_btn_submit).setOnClickListener((v) -> {
            if (submitResult == null) {
                return;
            }
            // Checks run in order (preview loaded, address, protocol accepted), and the first one
            // that fails stops the submit.
            if (!validateAddress()) {
                return;
            }
            if (!protocolCheck.isChecked()) {
                showToast("请先阅读并同意《买家协议》");
                return;
            }
            submitOrder();

        });
        adImage.setOnClickListener((view -> {
            Intent intent = new Intent(SecondCommitActivity.this, WebActivity.class);
            intent.putExtra("title", submitResult.ad_data.getTitle());
            intent.putExtra("url", submitResult.ad_data.getUrl());
            startActivity(intent);
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or one that returns no data leaves the address, the coupon and the
        // totals unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case 1:
                // The address picker returns id, name, phone and address extras, and only id is
                // used for the order.
                addressId = data.getStringExtra("id");
                receiverText.setText(data.getStringExtra("name"));
                phoneText.setText(data.getStringExtra("phone"));
                addressText.setText(data.getStringExtra("address"));
                break;
            case 2:
                // A missing couponId extra gives 0, which means no coupon.
                couponId = data.getIntExtra("couponId", 0);
                String amount = data.getStringExtra("amount");
                float needAmount = data.getFloatExtra("needAmount", 0);
                // discount is reset before the new choice is checked, so an earlier coupon never
                // stays on the total.
                discount = 0;
                // An empty amount means no coupon was chosen, so the running total is shown.
                if (TextUtils.isEmpty(amount)) {
                    couponText.setText("暂无可用优惠券");
                    amountText.setText(getString(R.string.new_order_amount, totalAmount + ""));
                } else {
                    // If the price is below the coupon's threshold, the coupon is shown as
                    // unusable, and couponId goes back to 0 so it is not sent with the order.
                    if (Float.parseFloat(submitResult.request.price) < needAmount) {
                        couponId = 0;
                        couponText.setText("不满足使用条件，请重新选择");
                        amountText.setText(getString(R.string.new_order_amount, totalAmount + ""));
                    } else {
                        couponText.setText(getString(R.string.unit_price, amount));
                        // The discount is taken from the running total, which includes checked
                        // services, and stays off it when services change. For example, a total of
                        // 120 with a coupon of 20 shows 100.0.
                        discount = Float.parseFloat(amount);
                        float total = totalAmount - discount;
                        amountText.setText(getString(R.string.new_order_amount, total + ""));
                    }
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_submit_order);
    }
}
