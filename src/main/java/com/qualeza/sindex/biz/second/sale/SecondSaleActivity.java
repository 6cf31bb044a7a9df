/*
 * Drives a listing form where a seller prices one size of a product, attaches photos and a cover,
 * then creates the sale request and pays a deposit. initData reads the intent and fetches the
 * product's sale rules into saleRsp. That response opens a size dialog, whose pick fills saleInfo
 * and wires the price and day fields. Submit runs in two steps kept in step. Step 0 validates,
 * uploads every grid image, and posts the request with the returned image ids and the cover file.
 * Step 1 opens the deposit dialog, which either pays through Ping++ or settles through the
 * batch-pay request.
 */
package com.qualeza.sindex.biz.second.sale;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualeza.sindex.R;
import com.qualeza.sindex.base.GlideImageEngine;
import com.qualeza.sindex.base.LoadingStateActivity;
import com.qualeza.sindex.biz.personal.sale.SaleRecordActivity;
import com.qualeza.sindex.fileLoader.DownloadListener;
import com.qualeza.sindex.fileLoader.FileLoader;
import com.qualeza.sindex.model.brandNew.sale.ImageStencilBean;
import com.qualeza.sindex.model.brandNew.sale.ReleaseSaleRsp;
import com.qualeza.sindex.model.brandNew.sale.SaleInfoBean;
import com.qualeza.sindex.model.brandNew.sale.SaleRsp;
import com.qualeza.sindex.model.common.PayChargeRsp;
import com.qualeza.sindex.model.secondHand.sale.UpdateImageRsp;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.request.BatchPayRequest;
import com.qualeza.sindex.net.request.BatchPayWayRequest;
import com.qualeza.sindex.net.request.CreateSecondHandSaleRequest;
import com.qualeza.sindex.net.request.NewSaleRequest;
import com.qualeza.sindex.span.ProtocolClickSpan;
import com.qualeza.sindex.utils.DialogUtils;
import com.qualeza.sindex.utils.IntentNavigator;
import com.qualeza.sindex.utils.KeyboardHeightObserver;
import com.qualeza.sindex.utils.snackbar.SnackbarBuilder;
import com.qualeza.sindex.view.decoration.GridSpacingDecoration;
import com.qualeza.sindex.view.dialog.pay.DepositDialog;
import com.qualeza.sindex.view.dialog.size.ClothesSizeDialog;
import com.qualeza.sindex.view.dialog.size.MultipleSizeDialog;
import com.qualeza.sindex.view.grideImage.GrideImageView;
import com.easemob.easeui.glide.GlideApp;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.pingplusplus.android.Pingpp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for listing an item for sale, with price, duration, photos and a deposit payment in one
 * flow.
 */
public class SecondSaleActivity extends LoadingStateActivity {

    /**
     * Content root used as the anchor for snackbar messages.
     */
    private View rootView;

    private ImageView shoeImage;
    private TextView nameText;

    private TextView sizeText;
    private TextView lowestPriceText;
    private TextInputEditText priceEdit;
    private TextView depositText;
    private TextInputEditText dayEdit;

    private TextView serviceFeeText;
    private TextView inspectionFeeText;
    private TextView identificationFeeText;
    private TextView packageFeeText;
    private TextView incomeText;
    private TextView totalDepositText;

    private LinearLayout unpopularLayout;
    private RecyclerView stencilRecycler;
    private GrideImageView grideImageView;
    private EditText descriptionEdit;

    private CheckBox originalBoxCheck;
    private TextView tipsText;
    private CheckBox protocolCheck;

    private Button submitButton;
    private Button addButton;

    /**
     * Current size, price, day and fee rules; null until a size dialog returns a selection.
     */
    private SaleInfoBean saleInfo;
    /**
     * Lazily built and reused across taps, so the rules from buildSaleInfoFromRsp are seeded only
     * once.
     */
    private ClothesSizeDialog clothesSizeDialog;
    private MultipleSizeDialog multipleSizeDialog;
    private DepositDialog depositDialog;

    /**
     * Created in initListeners and given its listener in setupPriceAndDay; it must exist before
     * any size is chosen.
     */
    private KeyboardHeightObserver keyboardObserver;

    /**
     * 0 while the form is still being filled; set to 1 by onReleaseSuccess for non-VIP sellers
     * once the request exists and only the deposit is left to pay.
     */
    private int step;
    private String skuId;
    /**
     * 0 gives the second-hand title, the original-box option and the lowest-price line; 1 hides
     * the unpopular layout and the stencil grid.
     */
    private int saleType;
    /**
     * Set by the grid's pick callback before the permission request: 0 adds gallery images and 1
     * picks the cover. Both openPictureSelector and onActivityResult branch on it.
     */
    private int pickType;
    /**
     * Server image ids collected by uploadImagesThenSubmit, in the order the uploads finish, then
     * comma-joined for the create request.
     */
    private List<String> imagePaths = new ArrayList<>();
    /**
     * Local compressed path of the cropped cover, sent as a File; validateForm rejects the form
     * while it is empty.
     */
    private String coverPath;

    /**
     * Sale rules and product data from the detail request; null until that request succeeds, which
     * the click handlers check.
     */
    private SaleRsp saleRsp;
    /**
     * Result of the create request; its request_ids identify the listing for both payment paths.
     */
    private ReleaseSaleRsp releaseSaleRsp;

    //设置印章数据
    private void setupStencils() {
        // Builds one bean per sample drawable, shown as a four-column grid of four items then
        // three.
        List<ImageStencilBean> stencilList = new ArrayList<>();
        int resIds[] = {R.drawable.stencil_conver,
                R.drawable.stencil_sole,
                R.drawable.stencil_insole_front,
                R.drawable.stencil_insole_back,
                R.drawable.stencil_lining,
                R.drawable.stencil_defect,
                R.drawable.stencil_other};
        // The bound 7 matches the length of resIds, so every drawable is used exactly once.
        for (int i = 0; i < 7; i++) {
            ImageStencilBean bean = new ImageStencilBean();
            bean.drawableResId = resIds[i];
            stencilList.add(bean);
        }
        ImageStencilAdapter stencilAdapter = new ImageStencilAdapter(stencilList);

        stencilRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        stencilRecycler.addItemDecoration(new GridSpacingDecoration(4, 10, true));
        stencilRecycler.setAdapter(stencilAdapter);
    }

    //设置尺码和价格日期监听
    private void setupPriceAndDay() {
        // Enlarges and colours only the leading size value, from index 0 to
        // saleInfo.size.length(), so this relies on unit_size putting the size first.
        SpannableString spanSize = new SpannableString(getString(R.string.unit_size, saleInfo.size));
        spanSize.setSpan(new AbsoluteSizeSpan(24, true), 0, saleInfo.size.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanSize.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0,
                saleInfo.size.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sizeText.setText(spanSize);

        // Only the second-hand flow shows the lowest market price.
        if (saleType == 0) {
            lowestPriceText.setText(getString(R.string.sale_lowest_price, "" + saleInfo.lowestPrice));
        }

        // A zero price leaves the field empty so its hint shows.
        priceEdit.setText(saleInfo.price == 0 ? "" : "" + saleInfo.price);
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Small text for the empty hint, large text once digits are typed.
                priceEdit.setTextSize(TextUtils.isEmpty(s.toString()) ? 13f : 28f);
            }
        });

        dayEdit.setText("" + saleInfo.day);
        dayEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                dayEdit.setTextSize(TextUtils.isEmpty(s.toString()) ? 13f : 20f);
            }
        });

        // Values are checked only when the keyboard closes, not on every keystroke, so partial
        // input such as a lone digit is not clamped while typing.
        keyboardObserver.setListener((isKeyboardShow, keyboardHeightInPx) -> {
            if (isKeyboardShow) {
                return;
            }
            String price = priceEdit.getText().toString();
            // An empty field stores 0, which validateForm reads as no price entered.
            if (TextUtils.isEmpty(price)) {
                saleInfo.price = 0;
            } else {
                int priceInt = Integer.parseInt(price);
                // Clamps into [minPrice, maxPrice] and shows the range as the field error. For
                // example, with bounds 100 and 5000, typing 50 becomes 100 and typing 9000 becomes
                // 5000.
                if (priceInt < saleInfo.minPrice) {
                    priceInt = saleInfo.minPrice;
                    resetEditValue(priceEdit, priceInt, getString(R.string.sale_valid_price, saleInfo.minPrice, saleInfo.maxPrice));
                }
                if (priceInt > saleInfo.maxPrice) {
                    priceInt = saleInfo.maxPrice;
                    resetEditValue(priceEdit, priceInt, getString(R.string.sale_valid_price, saleInfo.minPrice, saleInfo.maxPrice));
                }
                saleInfo.price = priceInt;
                // The deposit depends on the price, so it is recomputed only after clamping.
                saleInfo.deposit = saleInfo.getDepositPrice();
                setDepositText(depositText, "" + saleInfo.deposit);
            }
            // Refreshes the fee and income lines even when the price was cleared.
            calculatePrice();

            String day = dayEdit.getText().toString();
            if (TextUtils.isEmpty(day)) {
                saleInfo.day = 0;
            } else {
                int dayInt = Integer.parseInt(day);
                // Days are clamped into [1, MAX_DAY]. An empty field stores 0, which validateForm
                // reports as missing.
                if (dayInt < 1) {
                    dayInt = 1;
                    resetEditValue(dayEdit, dayInt, getString(R.string.sale_valid_date));
                }
                if (dayInt > SaleInfoBean.MAX_DAY) {
                    dayInt = SaleInfoBean.MAX_DAY;
                    resetEditValue(dayEdit, dayInt, getString(R.string.sale_valid_date));
                }
                saleInfo.day = dayInt;
            }
        });
    }

    //填充商品信息
    private void fillShoeInfo() {
        // Fills the header from the product part of the detail response and enables submit once
        // that response is present.
        GlideApp.with(this).load(saleRsp.shoe.image_url)
                .placeholder(R.drawable.image_default_bg)
                .into(shoeImage);

        nameText.setText(saleRsp.shoe.name);
        tipsText.setText(saleRsp.tips);

        if (saleRsp != null) {
            submitButton.setEnabled(true);
        }
        originalBoxCheck.setVisibility(saleType == 0 ?
                View.VISIBLE : View.GONE);
        // When the original box is required, the box is ticked and locked so the matching check in
        // validateForm cannot fail.
        if (saleRsp.shoe.appraise_package) {
            originalBoxCheck.setChecked(true);
            originalBoxCheck.setEnabled(false);
        }
    }

    /*----------------------------提交售卖信息------------------------------*/

    private boolean validateForm() {
        // Checks run in a fixed order and only the first failing one is reported. That order is
        // price, day, description, cover, images, original box, then protocol.
        String hint = null;
        if (saleInfo.price == 0) {
            hint = getString(R.string.sale_hint_price);
        } else if (saleInfo.day == 0) {
            hint = getString(R.string.sale_hint_day);
        } else if (TextUtils.isEmpty(descriptionEdit.getText().toString())) {
            hint = getString(R.string.second_sale_description);
        } else if (TextUtils.isEmpty(coverPath)) {
            hint = getString(R.string.second_sale_cover_hint);
        } else if (grideImageView.getData().isEmpty()) {
            hint = getString(R.string.second_sale_picture_hint);
        } else if (saleRsp.shoe.appraise_package && !originalBoxCheck.isChecked()) {
            hint = getString(R.string.second_sale_need_original_box);
        } else if (!protocolCheck.isChecked()) {
            hint = getString(R.string.sale_hint_protocol);
        }
        if (hint != null) {
            showSnackbar(hint);
            return false;
        }
        return true;
    }

    //弹出尺码选择
    private void openSizeDialog() {
        if (saleType == 0) {
            showSingleSizeDialog();
        } else {
            showMultipleSizeDialog();
        }
    }

    //构造售卖信息类
    private SaleInfoBean buildSaleInfoFromRsp() {
        // Copies only the fee and limit rules from saleRsp. Size, price and quantity are left for
        // the size dialog to fill in.
        SaleInfoBean bean = new SaleInfoBean();
        bean.isVip = saleRsp.is_vip;
        bean.depositRule = saleRsp.deposit_rule;
        bean.serviceFeeRate = saleRsp.service_fee_rate;
        bean.minServiceFee = saleRsp.min_service_fee;
        bean.maxServiceFee = saleRsp.max_service_fee;
        bean.minPrice = saleRsp.min_price;
        bean.maxPrice = saleRsp.max_price;
        bean.maxQuantity = saleRsp.max_quantity;
        return bean;
    }

    //提交批量支付请求
    private void requestBatchPay() {
        // Settles the deposit for every created request id without a Ping++ charge. On success it
        // opens the sale records and closes this screen.
        NetClient.requestNet((code, rsp, from) -> {
            if (code == ResultCode.SUCCESS && rsp.success) {
                startActivity(new Intent(this, SaleRecordActivity.class));
                finish();
            } else {
                DialogUtils.showToast(this, rsp.message);
            }
        }, new BatchPayRequest(releaseSaleRsp.request_ids));
    }

    //计算价格
    private void calculatePrice() {
        // Per-item amounts scale by quantity, and income is the gross price minus service fee. For
        // example, a price of 500, quantity 2 and a per-item service fee of 25 give serviceFee 50
        // and income 950.
        float serviceFee = saleInfo.getServiceFee() * saleInfo.quantity;
        float totalDeposit = saleInfo.deposit * saleInfo.quantity;
        float income = saleInfo.price * saleInfo.quantity - serviceFee;

        // Check, appraisal and package fees use the discounted origin_ values times quantity.
        // setFeeTexts pairs each with the full value from saleRsp, which appears struck through.
        setFeeTexts(serviceFee, saleRsp.origin_check_fee * saleInfo.quantity,
                saleRsp.origin_appraisal_fee * saleInfo.quantity,
                saleRsp.origin_package_fee * saleInfo.quantity);
        setPriceText(incomeText, "" + income);
        setPriceText(totalDepositText, "" + totalDeposit);
    }

    private void parseIntent() {
        // saleType defaults to 0, the second-hand flow, when the extra is absent.
        skuId = getIntent().getStringExtra("skuId");
        saleType = getIntent().getIntExtra("saleType", 0);
    }

    //提交数据
    private void submitSale() {
        // Progress is hidden in both branches of the callback.
        showProgress();

        boolean appraisePackage = originalBoxCheck.isChecked();
        String description = descriptionEdit.getText().toString().trim();
        // Joins the uploaded ids with commas, so two ids become one comma-separated string.
        String images = TextUtils.join(",", imagePaths);
        NetClient.requestNet((code, rsp, from) -> {
            if (code == ResultCode.SUCCESS && rsp.success) {
                // On success the cached compressed images from the picker are deleted, as the
                // request now holds the uploaded copies.
                releaseSaleRsp = rsp.parseBody(CreateSecondHandSaleRequest.class);
                onReleaseSuccess();

                PictureFileUtils.deleteAllCacheDirFile(getApplicationContext());
            } else {
                DialogUtils.showToast(this, rsp.message);
            }
            hideProgress();
        }, new CreateSecondHandSaleRequest(skuId,
                saleInfo.sizeId,
                saleInfo.price,
                saleInfo.day,
                appraisePackage ? 1 : 0,
                description, images,
                new File(coverPath)));
    }

    /**
     * VIP sellers skip the deposit and go straight to the sale records.
     */
    private void onReleaseSuccess() {
        if (saleRsp.is_vip) {
            startActivity(new Intent(this, SaleRecordActivity.class));
            finish();
        } else {
            // Other sellers get the deposit dialog, and the submit button becomes a deposit
            // button. Adding sizes is disabled because the request already exists.
            showDepositDialog();
            addButton.setEnabled(false);
            submitButton.setText("支付押金");
            step = 1;
        }
    }

    /*----------------------------初始化之后开始执行------------------------------*/
    //加载售卖信息
    private void loadSkuDetail() {
        // Once the rules arrive, order matters: the size flow opens first, then the header and
        // protocol link are filled from the same response.
        NetClient.requestNet((code, rsp, from) -> {
            if (code == ResultCode.SUCCESS && rsp.success) {
                saleRsp = rsp.parseBody(NewSaleRequest.class);
                checkAppraisalAndRelease();
                fillShoeInfo();
                setupProtocol();
            } else {
                DialogUtils.showToast(this, rsp.message);
            }
        }, new NewSaleRequest(skuId));
    }

    //设置标题：二手出售或潮品出售
    private void setupTitle() {
        setTitleText(saleType == 0 ?
                "二手出售" : "潮品出售");
    }

    //设置滞销布局
    private void setupUnpopularLayout() {
        // Type 1 hides the unpopular-product entry and stencils and pulls the image grid up to
        // close the gap.
        if (saleType == 1) {
            unpopularLayout.setVisibility(View.GONE);
            stencilRecycler.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) grideImageView.getLayoutParams();
            lp.topMargin = 0;
            grideImageView.setLayoutParams(lp);
        }
    }

    private void setupProtocol() {
        // Colours and links the text from index 5 to its end, so protocol_seller must keep its
        // first five characters as plain lead-in text.
        SpannableString spProtocol = new SpannableString(getString(R.string.protocol_seller));
        spProtocol.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorAccent)),
                5, spProtocol.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ProtocolClickSpan clickSpan = new ProtocolClickSpan(this);
        clickSpan.setTitle(getString(R.string.protocol_seller_title));
        clickSpan.setUrl(saleRsp.seller_rule_url);
        spProtocol.setSpan(clickSpan, 5, spProtocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        protocolCheck.setText(spProtocol);
        // LinkMovementMethod makes the click span tappable inside the checkbox label, and the
        // transparent highlight hides the tap flash.
        protocolCheck.setMovementMethod(LinkMovementMethod.getInstance());
        protocolCheck.setHighlightColor(Color.TRANSPARENT);
    }

    /*----------------------------弹窗------------------------------*/

    /**
     * 尺码选择（潮品）
     */
    private void showMultipleSizeDialog() {
        // Built once. Each pick replaces saleInfo and rewires the price and day fields before
        // recalculating the totals.
        if (clothesSizeDialog == null) {
            clothesSizeDialog = new ClothesSizeDialog(this);
            clothesSizeDialog.setSizeData(saleRsp.shoe.size_price_data);
            clothesSizeDialog.setImageUrl(saleRsp.shoe.image_url);
            clothesSizeDialog.setSaleInfo(buildSaleInfoFromRsp());
            clothesSizeDialog.setListener(info -> {
                saleInfo = info;
                setupPriceAndDay();
                calculatePrice();
            });
            clothesSizeDialog.validate();
        }
        clothesSizeDialog.show();
    }

    /**
     * 押金
     */
    private void showDepositDialog() {
        // Pay ways 0 and 1 go through a Ping++ charge, and 4 uses the batch-pay request; any other
        // value does nothing.
        if (depositDialog == null) {
            depositDialog = new DepositDialog(this);
            depositDialog.setReleaseSaleRsp(releaseSaleRsp);
            depositDialog.setOnPayWayListener(payWay -> {
                switch (payWay) {
                    case 0:
                    case 1:
                        startPayment(payWay);
                        break;
                    case 4:
                        requestBatchPay();
                        break;
                }
            });
        }
        depositDialog.show();
    }

    /**
     * 尺码选择（二手，单选）
     */
    private void showSingleSizeDialog() {
        // Reuses MultipleSizeDialog in selection mode 0. Only the first entry of the returned list
        // becomes saleInfo.
        if (multipleSizeDialog == null) {
            multipleSizeDialog = new MultipleSizeDialog(this);
            multipleSizeDialog.setSizeData(saleRsp.shoe.size_price_data);
            multipleSizeDialog.setImageUrl(saleRsp.shoe.image_url);
            multipleSizeDialog.setSaleInfo(buildSaleInfoFromRsp());
            multipleSizeDialog.setSelectionMode(0);
            multipleSizeDialog.setListener(infos -> {
                saleInfo = infos.get(0);
                setupPriceAndDay();
                calculatePrice();
            });
            multipleSizeDialog.validate();
        }
        multipleSizeDialog.show();
    }

    private void checkAppraisalAndRelease() {
        // If the original box is required, the seller must accept that condition before choosing a
        // size; declining closes the screen.
        if (saleRsp.shoe.appraise_package) {
            DialogUtils.showConfirmDialog(this,
                    getString(R.string.second_sale_need_original_box),
                    getString(R.string.second_sale_release_confirm), (dialog, which) -> {
                        dialog.dismiss();
                        openSizeDialog();
                    }, getString(R.string.second_sale_release_cancel), (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    });
        } else {
            openSizeDialog();
        }
    }


    //上传图片后提交数据
    private void uploadImagesThenSubmit() {
        // 重新上传时丢弃上次的结果
        imagePaths.clear();
        // Starts one upload per grid image. The request is submitted only when the count of
        // collected ids reaches the image count, so a failed upload stops submission until the
        // seller retries.
        List<String> images = grideImageView.getData();
        for (int i = 0; i < images.size(); i++) {
            FileLoader.instance.upload(images.get(i), "image",
                    com.qualeza.sindex.net.ApiHost.of("https://api.example") + "/api/shoe_sale_requests/upload_image",
                    true, new DownloadListener() {
                        @Override
                        public void onStart(String key) {
                            showProgressMessage("图片上传中...");
                        }

                        @Override
                        public void onProgress(String key, int percent) {

                        }

                        @Override
                        public void onFailure(String key, String error) {
                            hideProgress();
                            showSnackbar("图片上传失败，请重新上传");
                        }

                        @Override
                        public void onSuccess(String key, String bodyStr) {
                            // A body with success false is routed to onFailure and adds no id, so
                            // the count never reaches the total for that attempt.
                            UpdateImageRsp rsp = new Gson().fromJson(bodyStr, UpdateImageRsp.class);
                            if (rsp.success) {
                                imagePaths.add(rsp.image_id);
                            } else {
                                onFailure(key, null);
                            }
                            if (imagePaths.size() == images.size()) {
                                hideProgress();
                                submitSale();
                            }
                        }
                    });
        }
    }

    //文字样式
    private SpannableString buildChargeText(float fee, float original) {
        // Strikes and greys the first characters of the text, as many as String.valueOf(fee) has.
        // For example, a fee of 15.0 gives 4 characters, so order_detail_charge must begin with
        // the fee printed the same way.
        int strikeLength = String.valueOf(fee).length();
        String text = getString(R.string.order_detail_charge, fee, original);
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#878A91")), 0,
                strikeLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StrikethroughSpan(), 0, strikeLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private void setFeeTexts(float serviceFee, float inspectionFee,
                             float identificationFee, float packageFee) {
        serviceFeeText.setText(getString(R.string.unit_price_less, serviceFee));
        inspectionFeeText.setText(buildChargeText(inspectionFee, saleRsp.check_fee));
        identificationFeeText.setText(buildChargeText(identificationFee, saleRsp.appraisal_fee));
        packageFeeText.setText(buildChargeText(packageFee, saleRsp.package_fee));
    }

    private void setDepositText(TextView textView, String price) {
        // Colour and bold apply from index 7 and the larger size from index 8, so these offsets
        // depend on the fixed lead-in of sale_deposit.
        SpannableString depositSpannable = new SpannableString(getString(R.string.sale_deposit, price));
        depositSpannable.setSpan(new AbsoluteSizeSpan(20, true), 8, depositSpannable.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        depositSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_text_black)), 7,
                depositSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        depositSpannable.setSpan(new StyleSpan(Typeface.BOLD), 7, depositSpannable.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(depositSpannable);
    }

    /**
     * Writes the clamped value back, puts the cursor at its end and shows the allowed range as the
     * field error.
     */
    private void resetEditValue(TextInputEditText edit, int value, String msg) {
        String text = "" + value;
        edit.setText(text);
        edit.setSelection(text.length());
        edit.setError(msg);
    }

    private void setPriceText(TextView textView, String str) {
        SpannableString incomeSpannable = new SpannableString(getString(R.string.unit_price, str));
        // Enlarges everything after the first character of unit_price.
        incomeSpannable.setSpan(new AbsoluteSizeSpan(20, true), 1,
                incomeSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(incomeSpannable);
    }

    private void startPayment(int payWay) {
        NetClient.requestNet((code, rsp, from) -> {
            if (code == ResultCode.SUCCESS && rsp.success) {
                // The server returns a Ping++ charge object; its string form starts the payment,
                // and the result returns through onActivityResult.
                PayChargeRsp chargeRsp = (PayChargeRsp) rsp.parseBody(BatchPayWayRequest.class);
                String charge = chargeRsp.charge.toString();
                Pingpp.createPayment(SecondSaleActivity.this, charge);
            } else {
                DialogUtils.showToast(SecondSaleActivity.this, rsp.message);
            }
        }, new BatchPayWayRequest(releaseSaleRsp.request_ids, payWay));
    }

    private void showSnackbar(String text) {
        SnackbarBuilder builder = SnackbarBuilder.with(rootView);
        builder.setColor(getResources().getColor(R.color.colorAccent));
        builder.setMessage(text);
        builder.show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and payments, or results with no data, are ignored.
        if (RESULT_OK != resultCode || data == null) return;
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            switch (pickType) {
                case 0:
                    // Type 0 passes the compressed paths of the selected images to the grid.
                    List<String> paths = new ArrayList<>();
                    for (LocalMedia localMedia : selectList) {
                        paths.add(localMedia.getCompressPath());
                    }
                    grideImageView.setImages(paths);
                    break;

                case 1:
                    // Type 1 is single-selection, so only the first result is used as the cover.
                    coverPath = selectList.get(0).getCompressPath();
                    grideImageView.setConver(coverPath);
                    break;
            }
        }
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // Ping++ reports the outcome in pay_result. Only "success" leaves the screen; every
            // other result keeps it open so the seller can pay again.
            String p = data.getExtras().getString("pay_result");
            String msg;
            if (p.equals("success")) {
                startActivity(new Intent(this, SaleRecordActivity.class));
                finish();
                msg = ("押金支付成功! ");
            } else if (p.equals("fail")) {
                msg = ("押金支付失败，请重新支付!");
            } else if (p.equals("cancel")) {
                msg = ("您已取消支付,请重新支付!");
            } else {
                msg = ("押金支付异常，请重新支付或联系示例商城客服!");
            }
            DialogUtils.showToast(this, msg);
        }
    }

    /**
     * Opens the picker configured for pickType. The gallery mode allows as many images as bring
     * the grid to ten; for example, with 3 already present, up to 7 more.
     */
    public void openPictureSelector(List granted, boolean allGranted) {
        switch (pickType) {
            case 0:
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .minSelectNum(1)
                        .maxSelectNum(10 - grideImageView.getData().size())
                        .imageSpanCount(3)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .previewImage(true)
                        .isCamera(true)
                        .compress(true)
                        .loadImageEngine(GlideImageEngine.getInstance())
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;
            case 1:
                // The cover is one image cropped to a square.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .imageSpanCount(3)
                        .selectionMode(PictureConfig.SINGLE)
                        .previewImage(true)
                        .isCamera(true)
                        .enableCrop(true)
                        .compress(true)
                        .withAspectRatio(1, 1)
                        .scaleEnabled(true)
                        .isDragFrame(true)
                        .showCropFrame(true)
                        .loadImageEngine(GlideImageEngine.getInstance())
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_sale);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the clothes size dialog is dismissed here.
        if (clothesSizeDialog != null) {
            clothesSizeDialog.dismiss();
        }
    }

    @Override
    protected void initView() {
        rootView = findViewById(android.R.id.content);
        shoeImage = findViewById(R.id.second_sale_image);
        nameText = findViewById(R.id.second_sale_text_name);

        sizeText = findViewById(R.id.second_sale_text_size);
        lowestPriceText = findViewById(R.id.second_sale_text_lowest_price);
        priceEdit = findViewById(R.id.second_sale_edit_price);
        depositText = findViewById(R.id.second_sale_text_deposit);
        dayEdit = findViewById(R.id.second_sale_edit_day);

        serviceFeeText = findViewById(R.id.second_sale_text_service_fee);
        inspectionFeeText = findViewById(R.id.second_sale_text_inspection_fee);
        identificationFeeText = findViewById(R.id.second_sale_text_identification_fee);
        packageFeeText = findViewById(R.id.second_sale_text_package_fee);
        incomeText = findViewById(R.id.second_sale_text_income);
        totalDepositText = findViewById(R.id.second_sale_text_total_deposit);

        unpopularLayout = findViewById(R.id.second_sale_layout_unpopular);
        stencilRecycler = findViewById(R.id.second_sale_stencil_recycler);
        grideImageView = findViewById(R.id.second_sale_gride_image);
        descriptionEdit = findViewById(R.id.second_sale_edit_description);

        originalBoxCheck = findViewById(R.id.second_sale_check_original_box);
        tipsText = findViewById(R.id.second_sale_text_tips);
        protocolCheck = findViewById(R.id.second_sale_check_protocol);
        addButton = findViewById(R.id.second_sale_btn_add);
        submitButton = findViewById(R.id.sale_btn_submit);
    }

    @Override
    protected void initData() {
        // The intent is read first because the title and layout setup branch on saleType; the
        // detail request goes last since its callback needs the views ready.
        parseIntent();
        setupTitle();
        setupUnpopularLayout();
        setupStencils();  //设置印章数据
        loadSkuDetail(); //加载售卖信息
    }

    @Override
    protected void initListeners() {
        keyboardObserver = new KeyboardHeightObserver(this);

        unpopularLayout.setOnClickListener(view -> {
            // The unpopular entry opens the product named by cold_shoe_id, and only after the
            // rules have loaded.
            if (saleRsp == null) return;
            IntentNavigator.openProductDetail(this, saleRsp.cold_shoe_id);
        });

        grideImageView.setOnPickClickListener(type -> {
            pickType = type;
            // Camera and storage permissions are requested on each pick; the callback object holds
            // this activity.
            XXPermissions permissions = XXPermissions.with(this);
            permissions.permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.request(new SecondSaleActivityPermissionCallback(this));
        });

        addButton.setOnClickListener(view -> {
            // Lets the seller pick another size, choosing the dialog by saleType as openSizeDialog
            // does.
            if (saleRsp == null) return;
            if (saleType == 0) {
                showSingleSizeDialog();
            } else {
                showMultipleSizeDialog();
            }
        });

        submitButton.setOnClickListener(view -> {
            switch (step) {
                case 0:
                    // Step 0 validates, uploads the images, then creates the request. Step 1 only
                    // reopens the deposit dialog.
                    // Nothing to send until a size has been chosen.
                    if (saleRsp == null || saleInfo == null) return;
                    // Uploading starts only when the whole form is valid.
                    if (!validateForm()) return;
                    uploadImagesThenSubmit();
                    break;
                case 1:
                    showDepositDialog();
                    break;
            }
        });
    }
}
