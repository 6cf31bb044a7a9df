/*
 * Lets a seller list one product in several sizes and, when required, pay a deposit for the
 * listing. After the sale info for the intent's skuId loads, a size dialog is built once and
 * shown. Its selections replace the list rows, and any row change recomputes the fee summary. The
 * submit button has two steps held in payStep: step 0 validates the rows and creates the sales,
 * and step 1 opens the deposit dialog. VIP sellers skip the deposit and go straight to the sale
 * records; other sellers reach them after a successful payment or a direct confirmation.
 */
package com.qualeza.sindex.biz.brandNew.sale;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateActivity;
import com.qualeza.sindex.biz.personal.sale.SaleRecordActivity;
import com.qualeza.sindex.model.brandNew.sale.ReleaseSaleRsp;
import com.qualeza.sindex.model.brandNew.sale.SaleInfoBean;
import com.qualeza.sindex.model.brandNew.sale.SaleRsp;
import com.qualeza.sindex.model.common.PayChargeRsp;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.request.BatchCreateSaleRequest;
import com.qualeza.sindex.net.request.BatchPayRequest;
import com.qualeza.sindex.net.request.BatchPayWayRequest;
import com.qualeza.sindex.net.request.NewSaleRequest;
import com.qualeza.sindex.span.ProtocolClickSpan;
import com.qualeza.sindex.utils.DialogUtils;
import com.qualeza.sindex.utils.snackbar.SnackbarBuilder;
import com.qualeza.sindex.view.dialog.pay.DepositDialog;
import com.qualeza.sindex.view.dialog.size.MultipleSizeDialog;
import com.easemob.easeui.glide.GlideApp;
import com.pingplusplus.android.Pingpp;

import java.util.List;

/**
 * 新品出售
 */
public class SaleActivity extends LoadingStateActivity {
  private View rootView;
  private String skuId;
  private ImageView productImage;
  private TextView nameText;
  private RecyclerView recyclerView;
  private SaleAdapter adapter;

  private TextView serviceFeeText;
  private TextView inspectionFeeText;
  private TextView identificationFeeText;
  private TextView packageFeeText;
  private TextView incomeText;
  private TextView depositText;

  private TextView hintText;
  private CheckBox protocolCheck;
  private Button addSizeButton;
  private Button submitButton;

  private int payStep;//0 提交 1 支付押金
  private MultipleSizeDialog sizeDialog;
  private DepositDialog depositDialog;
  /**
   * Set when the batch sale is created. Its request_ids name the created sales in the payment and
   * confirmation requests.
   */
  private ReleaseSaleRsp releaseInfo;
  /**
   * Null until loadSaleInfo succeeds. showFees reads it, so the fee display and submission both
   * wait for it.
   */
  private SaleRsp saleInfo;

  @Override protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.activity_sale);
  }

  @Override protected void initView() {
    rootView = findViewById(android.R.id.content);
    productImage = findViewById(R.id.sale_image_product);
    nameText = findViewById(R.id.sale_text_name);
    recyclerView = findViewById(R.id.sale_recycler);

    serviceFeeText = findViewById(R.id.sale_text_service_fee);
    inspectionFeeText = findViewById(R.id.sale_text_inspection_fee);
    identificationFeeText = findViewById(R.id.sale_text_identification_fee);
    packageFeeText = findViewById(R.id.sale_text_package_fee);
    incomeText = findViewById(R.id.sale_text_estimated_income);
    depositText = findViewById(R.id.sale_text_deposit);
    hintText = findViewById(R.id.sale_text_hint);
    protocolCheck = findViewById(R.id.sale_check_protocol);
    addSizeButton = findViewById(R.id.sale_btn_add_size);
    submitButton = findViewById(R.id.sale_btn_submit);
  }

  @Override protected void initData() {
    readSkuId();
    setActionBarTitle("全新出售");
    setupRecycler();
    loadSaleInfo();
  }

  @Override protected void initListeners() {
    addSizeButton.setOnClickListener(v -> {
      // the dialog only exists once the sale info has loaded
      if (sizeDialog != null) {
        sizeDialog.show();
      }
    });

    // Each tap acts on the current step. Step 0 ignores taps until the sale info has arrived.
    submitButton.setOnClickListener(v -> {
      switch (payStep) {
        case 0:
          if (saleInfo == null) {
            return;
          }
          if (!validateSale()) {
            return;
          }
          releaseSale();
          break;
        case 1:
          showDeposit();
          break;
      }
    });
  }

  private void setupRecycler() {
    adapter = new SaleAdapter();
    adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_LEFT);
    // The adapter's data-change callback refreshes the fee summary.
    adapter.setOnDataChangedListener(this::recalculateFees);
    // When a row is removed from the list, its size is deselected in the dialog so that the dialog
    // and the list stay in step.
    adapter.setOnSizeRemovedListener(sizeId -> sizeDialog.deselectSize(sizeId));

    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(linearLayoutManager);
    recyclerView.setAdapter(adapter);
  }

  private void readSkuId() {
    skuId = getIntent().getStringExtra("skuId");
  }

  private void bindProduct() {
    GlideApp.with(this)
        .load(saleInfo.shoe.image_url)
        .placeholder(R.drawable.image_default_bg)
        .into(productImage);

    nameText.setText(saleInfo.shoe.name);
    // Starting summary before any row exists: the service fee, income and deposit are zero, and
    // the origin fees are shown struck out beside the current fees.
    showFees(0, saleInfo.origin_check_fee, saleInfo.origin_appraisal_fee, saleInfo.origin_package_fee,
        0, 0);
    hintText.setText(saleInfo.tips);
  }

  private void setupView() {
    // The dialog and its pricing template are built once. Later calls only show it again.
    if (sizeDialog == null) {
      // Copies the price limits, quantity limit, VIP flag, deposit rule and base fees from the
      // sale info into one bean that the dialog receives.
      SaleInfoBean saleInfoBean = new SaleInfoBean();
      saleInfoBean.isVip = saleInfo.is_vip;
      saleInfoBean.depositRule = saleInfo.deposit_rule;
      saleInfoBean.serviceFeeRate = saleInfo.service_fee_rate;
      saleInfoBean.minServiceFee = saleInfo.min_service_fee;
      saleInfoBean.maxServiceFee = saleInfo.max_service_fee;
      saleInfoBean.minPrice = saleInfo.min_price;
      saleInfoBean.maxPrice = saleInfo.max_price;
      saleInfoBean.maxQuantity = saleInfo.max_quantity;
      saleInfoBean.check_fee = saleInfo.origin_check_fee;
      saleInfoBean.appraisal_fee = saleInfo.origin_appraisal_fee;
      saleInfoBean.package_fee = saleInfo.origin_package_fee;

      sizeDialog = new MultipleSizeDialog(this);
      sizeDialog.setSizeData(saleInfo.shoe.size_price_data);
      sizeDialog.setImageUrl(saleInfo.shoe.image_url);
      sizeDialog.setSaleInfo(saleInfoBean);
      // Each confirmed selection replaces the whole list and then refreshes the fees.
      sizeDialog.setListener(sizeInfoBeans -> {
        adapter.setNewData(sizeInfoBeans);
        recalculateFees();
      });
      sizeDialog.validate();
    }
    // This runs right after loading, so the size dialog opens without a tap.
    sizeDialog.show();
  }

  private void setupProtocol() {
    SpannableString spannableString = new SpannableString(getString(R.string.protocol_seller));
    ForegroundColorSpan primary = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorAccent));
    // The colour and click spans both start at index 5. The first five characters stay plain, and
    // the rest carries the click span with the seller rule URL.
    spannableString.setSpan(primary, 5, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    ProtocolClickSpan clickSpan = new ProtocolClickSpan(this);
    clickSpan.setTitle(getString(R.string.protocol_seller_title));
    clickSpan.setUrl(saleInfo.seller_rule_url);
    spannableString.setSpan(clickSpan, 5, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    protocolCheck.setText(spannableString);
    // LinkMovementMethod lets clickable spans in the text receive taps. The transparent highlight
    // avoids a tinted background on tap.
    protocolCheck.setMovementMethod(LinkMovementMethod.getInstance());
    protocolCheck.setHighlightColor(Color.TRANSPARENT);
  }

  /**
   * 校验售卖价格 数量 天数
   */
  private boolean validateSale() {
    // Rows are checked in order: price, then quantity, then day (1 to 100), then the seller
    // protocol must be ticked. The first failure shows its message and stops the check. An empty
    // list passes the row checks.
    List<SaleInfoBean> saleInfoBeans = adapter.getData();
    for (SaleInfoBean saleInfoBean : saleInfoBeans) {
      // An empty message after the three checks means this row passed.
      String message = "";
      if (saleInfoBean.price < saleInfoBean.minPrice || saleInfoBean.price > saleInfoBean.maxPrice) {
        message = getString(R.string.sale_valid_price, saleInfoBean.minPrice, saleInfoBean.maxPrice);
      } else if (saleInfoBean.quantity < 1 || saleInfoBean.quantity > saleInfoBean.maxQuantity) {
        message = getString(R.string.sale_valid_quantity, saleInfoBean.maxQuantity);
      } else if (saleInfoBean.day < 1 || saleInfoBean.day > SaleInfoBean.MAX_DAY) {
        message = getString(R.string.sale_valid_date);
      }
      if (!TextUtils.isEmpty(message)) {
        showTip(message);
        return false;
      }
    }
    if (!protocolCheck.isChecked()) {
      showTip(getString(R.string.sale_hint_protocol));
      return false;
    }
    return true;
  }

  private void loadSaleInfo() {
    NewSaleRequest newSaleRequest = new NewSaleRequest(skuId);
    NetClient.requestNet((resultCode, response, dataFrom) -> {
      if (resultCode == ResultCode.SUCCESS && response.success) {
        // The reply can arrive after the screen is destroyed, and then the views are not touched.
        if (isDestroyed()) {
          return;
        }
        // saleInfo must be set before the three calls below, because all of them read it.
        saleInfo = response.parseBody(NewSaleRequest.class);
        setupView();
        bindProduct();
        setupProtocol();
      } else {
        DialogUtils.showToast(this, response.message);
      }
    }, newSaleRequest);
  }

  /**
   * Sums over all rows. The service fee and the sale price scale with quantity, while the check,
   * appraisal and package fees and the deposit are added once per row. Example: a row at 500 x 2
   * whose getServiceFee() is 25 and a row at 300 x 1 whose getServiceFee() is 15 give service 65,
   * total price 1300 and income 1300 - 65 = 1235.
   */
  private void recalculateFees() {
    float serviceCharge = 0.0f;
    float itemCheckFee = 0.0f;
    float itemAppraisal = 0.0f;
    float itemPackageFee = 0.0f;
    float itemDeposit = 0.0f;
    float price = 0.0f;
    for (SaleInfoBean sizeInfoBean : adapter.getData()) {
      serviceCharge += sizeInfoBean.getServiceFee() * sizeInfoBean.quantity;
      itemCheckFee += sizeInfoBean.check_fee;
      itemAppraisal += sizeInfoBean.appraisal_fee;
      itemPackageFee += sizeInfoBean.package_fee;
      itemDeposit += sizeInfoBean.deposit;
      price = price + sizeInfoBean.price * sizeInfoBean.quantity;
    }
    showFees(serviceCharge, itemCheckFee, itemAppraisal, itemPackageFee, price - serviceCharge,
        itemDeposit);
  }

  private void showFees(float serviceCharge, float checkFee, float appraisalFee, float itemPackageFee,
      float income, float deposit) {
    serviceFeeText.setText(getString(R.string.unit_price_less, serviceCharge));
    inspectionFeeText.setText(
        buildChargeText(checkFee, saleInfo.check_fee));
    identificationFeeText.setText(
        buildChargeText(appraisalFee, saleInfo.appraisal_fee));
    packageFeeText.setText(buildChargeText(itemPackageFee, saleInfo.package_fee));
    incomeText.setText(getString(R.string.unit_price, "" + income));
    depositText.setText(getString(R.string.unit_price, "" + deposit));
  }

  private SpannableString buildChargeText(float strike, float actual) {
    // The span length is the length of the float's default string. For example, 30.0f gives
    // "30.0", so the first 4 characters are recoloured and struck out.
    int indexOf = (strike + "").length();
    SpannableString s = new SpannableString(getString(R.string.order_detail_charge, strike, actual));
    s.setSpan(new ForegroundColorSpan(Color.parseColor("#878A91")), 0, indexOf,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    s.setSpan(new StrikethroughSpan(), 0, indexOf, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return s;
  }

  /**
   * 提交售卖
   */
  private void releaseSale() {
    showProgress();
    // Encodes each row as sizeId,price,quantity,day and joins rows with &, with no trailing
    // separator. Two rows give a,b,c,d&e,f,g,h, and with no rows the string is empty.
    StringBuilder stringBuilder = new StringBuilder();
    for (int i = 0; i < adapter.getData().size(); i++) {
      SaleInfoBean sizeInfoBean = adapter.getData().get(i);
      stringBuilder.append(sizeInfoBean.sizeId).append(",").append(sizeInfoBean.price).append(",")
          .append(sizeInfoBean.quantity).append(",").append(sizeInfoBean.day);
      if (i < adapter.getData().size() - 1) {
        stringBuilder.append("&");
      }
    }
    NetClient.requestNet((resultCode, response, dataFrom) -> {
      if (resultCode == ResultCode.SUCCESS && response.success) {
        releaseInfo = response.parseBody(BatchCreateSaleRequest.class);
        onReleaseSuccess();
      } else {
        DialogUtils.showToast(this, response.message);
      }
      // Runs after both outcomes, so the progress indicator closes either way.
      hideProgress();
    }, new BatchCreateSaleRequest(skuId, stringBuilder.toString()));
  }

  /**
   * vip 跳转售卖记录 非vip 显示押金
   */
  private void onReleaseSuccess() {
    // VIP sellers need no deposit, so the listing is complete at this point.
    if (saleInfo.is_vip) {
      startActivity(new Intent(this, SaleRecordActivity.class));
      finish();
    } else {
      showDeposit();
      // The rows are disabled and adding sizes is blocked so the created sales cannot be edited
      // before the deposit is handled.
      for (SaleInfoBean s : adapter.getData()) {
        s.isEnable = false;
      }
      adapter.notifyDataSetChanged();
      addSizeButton.setEnabled(false);
      submitButton.setText("支付押金");
      // From now on the submit button reopens the deposit dialog instead of creating the sales
      // again.
      payStep = 1;
    }
  }

  private void showDeposit() {
    // Built once with the releaseInfo of that moment. Later taps reuse the same dialog.
    if (depositDialog == null) {
      depositDialog = new DepositDialog(this);
      depositDialog.setReleaseInfo(releaseInfo);
      depositDialog.setOnPayTypeListener(payType -> {
        switch (payType) {
          // Types 0 and 1 request a charge and start payment. Type 4 confirms the sales without a
          // charge. Any other value does nothing.
          case 0:
          case 1:
            createPayment(payType);
            break;
          case 4:
            submitSale();
            break;
        }
      });
    }
    depositDialog.show();
  }

  private void createPayment(int payType) {
    showProgress();
    BatchPayWayRequest batchPayWayRequest = new BatchPayWayRequest(releaseInfo.request_ids, payType);
    NetClient.requestNet((resultCode, response, dataFrom) -> {
      // Closed before the payment screen opens, on both outcomes.
      hideProgress();
      if (resultCode == ResultCode.SUCCESS && response.success) {
        PayChargeRsp chargeRsp = (PayChargeRsp) response.parseBody(BatchPayWayRequest.class);
        // The payment result comes back through onActivityResult under the payment request code.
        Pingpp.createPayment(this, chargeRsp.charge.toString());
      } else {
        DialogUtils.showToast(this, response.message);
      }
    }, batchPayWayRequest);
  }

  private void submitSale() {
    showProgress();
    NetClient.requestNet((resultCode, response, dataFrom) -> {
      hideProgress();
      if (resultCode == ResultCode.SUCCESS && response.success) {
        // Confirmation leaves this screen for the sale records.
        startActivity(new Intent(this, SaleRecordActivity.class));
        finish();
      } else {
        DialogUtils.showToast(this, response.message);
      }
    }, new BatchPayRequest(releaseInfo.request_ids));
  }

  private void showTip(String text) {
    SnackbarBuilder snackbarBuilder = SnackbarBuilder.make(rootView);
    snackbarBuilder.setMessage(text);
    snackbarBuilder.setColor(ContextCompat.getColor(this, R.color.colorAccent));
    snackbarBuilder.show();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the payment request with RESULT_OK is handled. Any other result leaves the screen as it
    // is.
    if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
      if (resultCode == Activity.RESULT_OK) {
        String result = data.getExtras().getString("pay_result");
        /* 处理返回值
         * "success" - 支付成功
         * "fail"    - 支付失败
         * "cancel"  - 取消支付
         */
        String errorMsg;
        // Only success leaves the screen. The other outcomes show a toast and keep payStep at 1,
        // so the seller can pay again from the submit button.
        if (result.equals("success")) {
          errorMsg = "押金支付成功! ";
          startActivity(new Intent(this, SaleRecordActivity.class));
          finish();
        } else if (result.equals("fail")) {
          errorMsg = "押金支付失败，请重新支付!";
        } else if (result.equals("cancel")) {
          errorMsg = "您已取消支付,请重新支付!";
        } else {
          errorMsg = "押金支付异常，请重新支付或联系球鞋指数客服!";
        }
        DialogUtils.showToast(this, errorMsg);
      }
    }
  }
}
