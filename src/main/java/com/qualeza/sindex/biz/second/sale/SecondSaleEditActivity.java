/*
 * Edit screen for an existing sale listing. It loads the sale named by the request ids in the
 * intent, binds the shoe, price, days, fees and pictures, and on save either submits at once or
 * first uploads the locally picked pictures. saleEdit, filled by the load response, is shared by
 * the handlers, and the first entry of its requests list drives the whole form. When the keyboard
 * hides, a listener clamps price and days and recomputes the fee and income. Picking pictures
 * first requests permissions, whose callback calls openPicker, and the chosen files come back in
 * onActivityResult, branched on selectType.
 */
package com.qualeza.sindex.biz.second.sale;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualeza.sindex.R;
import com.qualeza.sindex.base.GlideImageEngine;
import com.qualeza.sindex.base.LoadingStateActivity;
import com.qualeza.sindex.fileLoader.DownloadListener;
import com.qualeza.sindex.fileLoader.FileLoader;
import com.qualeza.sindex.model.brandNew.sale.ImageStencilBean;
import com.qualeza.sindex.model.brandNew.sale.SaleEditBean;
import com.qualeza.sindex.model.brandNew.sale.SaleEditRsp;
import com.qualeza.sindex.model.brandNew.sale.SaleShoeBean;
import com.qualeza.sindex.model.common.ImageBean;
import com.qualeza.sindex.model.secondHand.sale.UpdateImageRsp;
import com.qualeza.sindex.net.ApiResponse;
import com.qualeza.sindex.net.DataFrom;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.request.BatchCloseRequest;
import com.qualeza.sindex.net.request.BatchUpdateSaleRequest;
import com.qualeza.sindex.net.request.SaleRequestsBatchRequest;
import com.qualeza.sindex.utils.DialogUtils;
import com.qualeza.sindex.utils.IntentNavigator;
import com.qualeza.sindex.utils.KeyboardHeightObserver;
import com.qualeza.sindex.utils.snackbar.SnackbarBuilder;
import com.qualeza.sindex.view.decoration.GridSpacingDecoration;
import com.qualeza.sindex.view.grideImage.GrideImageView;
import com.easemob.easeui.glide.GlideApp;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SecondSaleEditActivity extends LoadingStateActivity {

    /**
     * Content root that showToast uses as the snackbar anchor.
     */
    private View rootView;

    private RecyclerView stencilRecycler;
    private GrideImageView gridImageView;

    private ImageView shoeImage;
    private TextView nameText;
    private TextView codeText;
    private TextView sizeText;
    private TextInputEditText priceEdit;
    private TextView maxPriceText;

    private TextInputEditText dayEdit;

    private TextView depositText;

    private FrameLayout technicalLayout;
    private TextView technicalTitleText;
    private TextView technicalText;

    private FrameLayout transferLayout;
    private TextView transferTitleText;
    private TextView transferText;

    private TextView inspectionFeeText;
    private TextView identificationFeeText;
    private TextView packageFeeText;

    private FrameLayout serviceFeeLayout;
    private TextView serviceFeeText;
    private TextView incomeText;

    private EditText descriptionEdit;

    private Switch originalBoxSwitch;
    private TextView expireTimeText;

    /**
     * Set from the grid's pick position. Both openPicker and onActivityResult branch on it, so it
     * must not change between opening the picker and receiving its result.
     */
    private int selectType; //0:商品图片 1:封面图片

    /**
     * Compressed local path of a newly picked cover. When it is null or empty, submitSale sends no
     * cover file.
     */
    private String coverPath;
    /**
     * Server image ids sent on save as one comma-joined string. The save handler rebuilds it on
     * every press from the first request's kept images, and successful uploads then append to it.
     */
    private List<String> imageIds = new ArrayList<>();

    /**
     * Passed unchanged to the load, update and close requests.
     */
    private String requestIds;
    /**
     * Null until the load response is parsed. The image, name, save, pick and delete handlers all
     * read it.
     */
    private SaleEditRsp saleEdit;
    /**
     * Created in initListeners, while bindSaleEdit attaches its listener. It therefore has to
     * exist before the load response is handled.
     */
    private KeyboardHeightObserver focusWatcher;

    private void showImages() {
        // Only the first request is shown: its cover URL, then the image field of each ImageBean
        // in list order.
        gridImageView.setConver(saleEdit.requests.get(0).cover_image_url);
        List<String> images = new ArrayList<>();
        for (ImageBean item : saleEdit.requests.get(0).images) {
            images.add(item.image);
        }

        gridImageView.setImages(images);
    }

    //初始化模板Adapter
    private void initStencils() {
        // Seven guide drawables. The loop below reads exactly 7 entries, so its bound must change
        // together with this array.
        int[] stencilResIds = new int[]{
                R.drawable.stencil_conver,
                R.drawable.stencil_sole,
                R.drawable.stencil_insole_front,
                R.drawable.stencil_insole_back,
                R.drawable.stencil_lining,
                R.drawable.stencil_defect,
                R.drawable.stencil_other,
        };
        List<ImageStencilBean> stencils = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            ImageStencilBean stencil = new ImageStencilBean();
            stencil.drawableResId = stencilResIds[i];
            stencils.add(stencil);
        }
        ImageStencilAdapter stencilAdapter = new ImageStencilAdapter(stencils);
        // With four columns, the seven stencils fill one row of 4 and a second row of 3.
        stencilRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        stencilRecycler.addItemDecoration(new GridSpacingDecoration(4, 10, true));
        stencilRecycler.setAdapter(stencilAdapter);
    }

    /**
     * Checks the fields in a fixed order and reports only the first problem: price, days,
     * description, at least one grid picture, then the original box. Returns true only when every
     * check passes.
     */
    private boolean validateInput() {
        int stringId;
        if (TextUtils.isEmpty(priceEdit.getText().toString())) {
            stringId = R.string.sale_hint_price;
        } else if (TextUtils.isEmpty(dayEdit.getText().toString())) {
            stringId = R.string.sale_hint_day;
        } else if (TextUtils.isEmpty(descriptionEdit.getText().toString())) {
            stringId = R.string.second_sale_description;
        } else if (gridImageView.getData().isEmpty()) {
            stringId = R.string.second_sale_picture_hint;
        } else if (saleEdit.sku.appraise_package && !originalBoxSwitch.isChecked()) {
            stringId = R.string.second_sale_need_original_box;
        } else {
            return true;
        }
        String hint = getString(stringId);
        showToast(hint);
        return false;
    }

    private void readIntentExtras() {
        requestIds = getIntent().getStringExtra("requestIds");
    }

    /**
     * Closes the listing. The screen finishes only when the code is SUCCESS and the body's success
     * flag is set, while the server message is shown in every case.
     */
    private void cancelSale() {
        NetClient.requestNet((int code, ApiResponse rsp, DataFrom df) -> {
                    if (code == ResultCode.SUCCESS) {
                        if (rsp.success) {
                            finish();
                        }
                    }
                    DialogUtils.showToast(SecondSaleEditActivity.this, rsp.message);
                },
                new BatchCloseRequest(requestIds));
    }

    private void loadSaleEdit() {
        NetClient.requestNet((int code, ApiResponse rsp, DataFrom df) -> {
                    if (code == ResultCode.SUCCESS && rsp.success) {
                        // The parsed body is assigned before binding, because bindSaleEdit and
                        // showImages read saleEdit rather than a parameter.
                        saleEdit = rsp.parseBody(SaleRequestsBatchRequest.class);
                        bindShoe(saleEdit.sku);
                        bindSaleEdit(saleEdit.requests.get(0));
                        showImages();
                    } else {
                        DialogUtils.showToast(SecondSaleEditActivity.this, rsp.message);
                    }
                },
                new SaleRequestsBatchRequest(requestIds));
    }

    /**
     * Sends the form as it stands. hasBox becomes 1 or 0, and ids 12 and 15 are sent as "12,15".
     * cover is null unless a new cover was picked.
     */
    private void submitSale() {
        String price = priceEdit.getText().toString().trim();
        String day = dayEdit.getText().toString().trim();
        String description = descriptionEdit.getText().toString().trim();
        int hasBox = originalBoxSwitch.isChecked() ? 1 : 0;
        String ids = TextUtils.join(",", imageIds);
        File cover = TextUtils.isEmpty(coverPath) ? null : new File(coverPath);

        showProgress();

        // The screen stays open after the update. Only the progress is hidden and the server
        // message shown.
        NetClient.requestNet((int code, ApiResponse rsp, DataFrom df) -> {
                    hideProgress();
                    DialogUtils.showToast(SecondSaleEditActivity.this, rsp.message);
                },
                new BatchUpdateSaleRequest(requestIds, price, day, description, hasBox, ids, cover));
    }

    private SpannableString formatCharge(float charge, float originCharge) {
        // The span length comes from String.valueOf(charge): for example, 15.0 gives 4, so the
        // grey strikethrough covers the first 4 characters of the formatted string.
        int chargeLength = String.valueOf(charge).length();
        SpannableString chargeSpan = new SpannableString(getString(R.string.order_detail_charge, charge, originCharge));
        chargeSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#878A91")), 0, chargeLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        chargeSpan.setSpan(new StrikethroughSpan(), 0, chargeLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return chargeSpan;
    }

    /**
     * Sizes the text from start to the end in dp, because the second AbsoluteSizeSpan argument is
     * true. Callers pass 1 or 2 so that the leading characters of the resource text keep the
     * default size.
     */
    private void setSpannedText(TextView textView, String format, int size, int start) {
        SpannableString span = new SpannableString(format);
        span.setSpan(new AbsoluteSizeSpan(size, true), start, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
    }

    private void bindSaleEdit(final SaleEditBean data) {
        SpannableString sizeSpan = new SpannableString(getString(R.string.unit_size, data.size));
        // Both spans cover data.size.length() characters from the start. Size "42.5" enlarges and
        // colours the first 4 characters of the formatted string.
        sizeSpan.setSpan(new AbsoluteSizeSpan(24, true), 0, data.size.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sizeSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0, data.size.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sizeText.setText(sizeSpan);

        priceEdit.setText(data.price + "");
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field shows at 13sp and any text at 28sp. setEditValue's setText also
                // passes through this watcher.
                if (TextUtils.isEmpty(s.toString()))
                    priceEdit.setTextSize(13);
                else
                    priceEdit.setTextSize(28);
            }
        });
        maxPriceText.setText(getString(R.string.sale_edit_max_price, data.max_price));
        dayEdit.setText(data.day);
        dayEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the price field, but 20sp when text is present.
                if (TextUtils.isEmpty(s.toString()))
                    dayEdit.setTextSize(13);
                else
                    dayEdit.setTextSize(20);
            }
        });
        // validate price and days once the keyboard is hidden
        focusWatcher.setListener((show, height) -> {
            // Runs only when show is false, matching the hidden-keyboard case.
            if (show) return;
            // The price is clamped into [min_price, max_price] and the error is shown on the
            // field. With min 100 and max 2000, an entry of 50 becomes 100, and 3000 becomes 2000.
            String string = priceEdit.getText().toString();
            int price;
            float serviceFee;
            if (TextUtils.isEmpty(string)) {
                price = 0;
                serviceFee = 0;
            } else {
                price = Integer.parseInt(string);
                if (price < data.min_price) {
                    price = data.min_price;
                    setEditValue(priceEdit, price, getString(R.string.sale_valid_price, price, data.max_price));
                }
                if (price > data.max_price) {
                    price = data.max_price;
                    setEditValue(priceEdit, price, getString(R.string.sale_valid_price, data.min_price, data.max_price));
                }
                // The fee is only computed for a non-empty entry. An empty field sets both the
                // price and the fee to 0.
                serviceFee = calcServiceFee(price);
            }

            // Written back into the bean, so the stored price, fee, income and day follow the
            // clamped values rather than the raw text.
            data.price = price;
            data.service_amount = serviceFee;
            setSpannedText(serviceFeeText, getString(R.string.unit_price_less, data.service_amount), 15, 2);
            // 收益：总价-总服务费
            data.income_amount = (data.price * data.quantity - data.service_amount) + "";
            setSpannedText(incomeText, getString(R.string.unit_price, data.income_amount), 15, 1);

            string = dayEdit.getText().toString();
            // An empty days field is stored as "0".
            String day = "0";
            if (!TextUtils.isEmpty(string)) {
                int days = Integer.parseInt(string);
                if (days < 1) {
                    days = 1;
                    setEditValue(dayEdit, days, getString(R.string.sale_valid_date));
                }
                // The cap is MAX_DAY, or the smaller of MAX_DAY and max_days when max_days is
                // positive. With max_days 15, an entry of 20 becomes min(MAX_DAY, 15), and the
                // message names 15.
                if (days > SaleEditBean.MAX_DAY || (data.max_days > 0 && days > data.max_days)) {
                    days = data.max_days > 0 ? Math.min(SaleEditBean.MAX_DAY, data.max_days) : SaleEditBean.MAX_DAY;
                    if (data.max_days > 0) {
                        setEditValue(dayEdit, days, getString(R.string.sale_valid_date_buckle, data.max_days));
                    } else {
                        setEditValue(dayEdit, days, getString(R.string.sale_valid_date));
                    }
                }
                day = days + "";
            }
            data.day = day;
        });

        descriptionEdit.setText(data.used_info);
        setSpannedText(depositText, getString(R.string.unit_price, data.deposit_price), 15, 1);

        // zip_tie shows the technical and transfer rows and hides the single service-fee row, and
        // the reverse when it is false.
        technicalLayout.setVisibility(data.zip_tie ? View.VISIBLE : View.GONE);
        // The cast truncates toward zero, so a rate of 0.055 is shown as 5%.
        int rate = (int) (data.technical_fee_rate * 100);
        technicalTitleText.setText("技术服务费（" + rate + "%）");
        setSpannedText(technicalText, getString(R.string.unit_price_less, data.technical_service_amount), 15, 2);

        transferLayout.setVisibility(data.zip_tie ? View.VISIBLE : View.GONE);
        // The transfer percentage comes from saleEdit.service_fee_rate, the same rate
        // calcServiceFee uses, not from the request.
        rate = (int) (saleEdit.service_fee_rate * 100);
        transferTitleText.setText("转账手续费（" + rate + "%）");
        setSpannedText(transferText, getString(R.string.unit_price_less, data.finance_service_amount), 15, 2);

        serviceFeeLayout.setVisibility(data.zip_tie ? View.GONE : View.VISIBLE);
        setSpannedText(serviceFeeText, getString(R.string.unit_price_less, data.service_amount), 15, 2);

        // The origin_ value is passed first, so its length decides how much of the text is struck
        // through.
        inspectionFeeText.setText(formatCharge(saleEdit.origin_check_fee, saleEdit.check_fee));
        identificationFeeText.setText(formatCharge(saleEdit.origin_appraisal_fee, saleEdit.appraisal_fee));
        packageFeeText.setText(formatCharge(saleEdit.origin_package_fee, saleEdit.package_fee));

        // The initial income is drawn at 20dp, while the keyboard listener redraws it at 15dp.
        setSpannedText(incomeText, getString(R.string.unit_price, data.income_amount), 20, 1);

        originalBoxSwitch.setChecked(data.has_package);
        // When the sku requires the original box, the switch is locked at its loaded value.
        originalBoxSwitch.setEnabled(!saleEdit.sku.appraise_package);

        expireTimeText.setText(data.min_expired_at);
    }

    private void bindShoe(SaleShoeBean shoe) {
        GlideApp.with(this)
                .load(shoe.image_url)
                .placeholder(R.drawable.image_default_bg)
                .into(shoeImage);
        nameText.setText(shoe.name);
        codeText.setText(shoe.code);
    }

    /**
     * Puts the clamped number back into the field, moves the cursor to its end and attaches the
     * message as the field's error.
     */
    private void setEditValue(TextInputEditText edit, int val, String err) {
        String string = val + "";
        edit.setText(string);
        edit.setSelection(string.length());
        edit.setError(err);
    }

    /**
     * Starts one upload per local path, with the 1-based position used for the progress text. A
     * failure only hides progress and shows a message. The uploads answer in any order; saving is
     * triggered once every path has answered with success, each new id added to imageIds.
     */
    private void uploadImages(List<String> list) {
        // A one-element array, so the anonymous listeners can increment a counter that all the
        // uploads share.
        int[] answered = {0};
        for (int i = 0; i < list.size(); i++) {
            final int position = i + 1;
            FileLoader.instance.
                    upload(list.get(i),
                            "image",
                            com.qualeza.sindex.net.ApiHost.of("https://uploads.example") + "/api/shoe_sale_requests/upload_image", true,
                            new DownloadListener() {
                                @Override
                                public void onStart(String url) {
                                    // position is 1-based, so the second of three files shows
                                    // "2/3".
                                    showProgressMessage("图片上传中: " + position + "/" + list.size());
                                }

                                @Override
                                public void onProgress(String url, int progress) {
                                }

                                @Override
                                public void onFailure(String url, String error) {
                                    hideProgress();
                                    showToast("图片上传失败，请重新上传");
                                }

                                @Override
                                public void onSuccess(String url, String response) {
                                    // A response whose success flag is false adds no id, but it
                                    // still counts as answered below.
                                    UpdateImageRsp rsp = new Gson().fromJson(response, UpdateImageRsp.class);
                                    if (rsp.success)
                                        imageIds.add(rsp.image_id);
                                    // When the last response arrives the save is sent, even if
                                    // some responses added no id.
                                    if (++answered[0] == list.size()) {
                                        submitSale();
                                    }
                                }
                            });
        }
    }

    /**
     * money times the rate is rounded half-up to 2 decimals, then clamped into [min_service_fee,
     * max_service_fee]. With 1000 at a rate of 0.05 the fee is 50.0, and with max_service_fee 30
     * it becomes 30.
     */
    private float calcServiceFee(int money) {
        float serviceFee = new BigDecimal(money * saleEdit.service_fee_rate).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        if (serviceFee < saleEdit.min_service_fee) {
            serviceFee = saleEdit.min_service_fee;
        } else if (serviceFee > saleEdit.max_service_fee) {
            serviceFee = saleEdit.max_service_fee;
        }
        return serviceFee;
    }

    /**
     * Shows the message as a snackbar in the accent colour, anchored on rootView, not as a system
     * toast.
     */
    private void showToast(String message) {
        SnackbarBuilder sp = SnackbarBuilder.create(rootView);
        sp.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        sp.setMessage(message);
        sp.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker result with data is handled. Cancelling leaves the grid and
        // coverPath as they were.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                switch (selectType) {
                    case 0:
                        List<String> list = new ArrayList<>();
                        for (LocalMedia localMedia : selectList) {
                            // The compressed path is used because openPicker enables compression
                            // in both modes.
                            list.add(localMedia.getCompressPath());
                        }
                        gridImageView.setImages(list);
                        break;
                    case 1:
                        // Cover mode picks a single image, so only the first entry is read.
                        coverPath = selectList.get(0).getCompressPath();
                        gridImageView.setConver(coverPath);
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_sale_edit);
    }

    @Override
    protected void initView() {
        // Looked up here so that showToast can anchor snackbars once the views exist.
        rootView = findViewById(android.R.id.content);

        shoeImage = findViewById(R.id.second_sale_edit_image);
        nameText = findViewById(R.id.second_sale_edit_text_name);
        codeText = findViewById(R.id.second_sale_text_code);
        sizeText = findViewById(R.id.second_sale_edit_text_size);
        priceEdit = findViewById(R.id.second_sale_edit_edit_price);
        maxPriceText = findViewById(R.id.second_sale_text_edit_max_price);
        dayEdit = findViewById(R.id.second_sale_edit_day);

        depositText = findViewById(R.id.second_sale_edit_text_total_deposit);

        technicalLayout = findViewById(R.id.second_sale_edit_layout_technical);
        technicalTitleText = findViewById(R.id.second_sale_edit_text_technical_title);
        technicalText = findViewById(R.id.second_sale_edit_text_technical);

        transferLayout = findViewById(R.id.second_sale_edit_layout_transfer);
        transferTitleText = findViewById(R.id.second_sale_edit_text_transfer_title);
        transferText = findViewById(R.id.second_sale_edit_text_transfer);

        inspectionFeeText = findViewById(R.id.second_sale_edit_text_inspection_fee);
        identificationFeeText = findViewById(R.id.second_sale_edit_text_identification_fee);
        packageFeeText = findViewById(R.id.second_sale_edit_text_package_fee);

        serviceFeeLayout = findViewById(R.id.second_sale_edit_layout_service_fee);
        serviceFeeText = findViewById(R.id.second_sale_edit_text_service_fee);
        incomeText = findViewById(R.id.second_sale_edit_text_income);

        descriptionEdit = findViewById(R.id.second_sale_edit_edit_desc);

        originalBoxSwitch = findViewById(R.id.second_sale_edit_switch_original_box);
        expireTimeText = findViewById(R.id.second_sale_edit_text_expire_time);

        stencilRecycler = findViewById(R.id.second_sale_edit_stencil_recycler);
        gridImageView = findViewById(R.id.second_sale_edit_gride_image);
    }

    @Override
    protected void initData() {
        setActionBarTitle("二手出售编辑");

        // The extras are read first because loadSaleEdit builds its request from requestIds.
        readIntentExtras();
        initStencils();

        loadSaleEdit();
    }

    @Override
    protected void initListeners() {
        // Created before any load response can arrive, because bindSaleEdit sets its listener.
        focusWatcher = new KeyboardHeightObserver(this);
        shoeImage.setOnClickListener(v -> {
            // The sku id is turned into a string by concatenation. This reads saleEdit, so a tap
            // before the load returns has nothing to read.
            IntentNavigator.openProductDetail(SecondSaleEditActivity.this, saleEdit.sku.id + "");
        });
        nameText.setOnClickListener(v -> {
            IntentNavigator.openProductDetail(SecondSaleEditActivity.this, saleEdit.sku.id + "");
        });

        // The close runs only after the confirm button. Cancel just dismisses the dialog.
        findViewById(R.id.second_sale_edit_btn_close).setOnClickListener(v -> {
            DialogUtils.showConfirmDialog(
                    SecondSaleEditActivity.this,
                    getString(R.string.sale_confirm_closed),
                    getString(R.string.ssdk_oks_confirm),
                    (dialog, which) -> {
                        dialog.dismiss();
                        cancelSale();
                    },
                    getString(R.string.ssdk_oks_cancel),
                    (dialog, which) -> dialog.dismiss());
        });
        findViewById(R.id.second_sale_edit_btn_save).setOnClickListener(v -> {
            // Nothing is uploaded or sent unless every check in validateInput passes.
            if (!validateInput()) return;
            // only local images still need to be uploaded
            List<String> list = new ArrayList<>();
            for (String item : gridImageView.getData()) {
                // Entries that do not start with the remote image prefix are treated as local
                // files needing upload.
                if (!item.startsWith(com.qualeza.sindex.net.ApiHost.of("http://images"))) {
                    list.add(item);
                }
            }
            // The ids start from the first request's remaining images, dropping ids from an
            // earlier attempt; the uploads add the new ones.
            imageIds.clear();
            for (ImageBean item : saleEdit.requests.get(0).images) {
                imageIds.add(item.id);
            }
            // With no local pictures the save goes straight out with the kept ids. Otherwise
            // submitSale runs after the last upload answers.
            if (list.isEmpty()) {
                submitSale();
            } else {
                uploadImages(list);
            }
        });

        gridImageView.setOnPickClickListener(position -> {
            // The grid's position is stored as the mode: 0 picks product pictures and 1 picks the
            // cover.
            selectType = position;
            XXPermissions permissions = XXPermissions.with(this);
            permissions.permission("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE");
            // On a grant the callback calls openPicker. Nothing here handles a denial.
            permissions.request(new SecondSaleEditPermissionCallback(this));
        });
        gridImageView.setOnDeleteListener(position -> {
            // Removing the entry from the first request means its id is no longer sent on save.
            // New local pictures follow the request's own images and are not in that list.
            if (position < saleEdit.requests.get(0).images.size()) saleEdit.requests.get(0).images.remove(position);
        });
    }

    public void openPicker(List permissions, boolean isAll) {
        PictureSelectionModel model = null;
        switch (selectType) {
            case 0:
                // With 3 entries in the grid and 2 images in the first request, at most 10 - 3 - 2
                // = 5 can be selected.
                int selectCount = 10 - gridImageView.getData().size() - saleEdit.requests.get(0).images.size();
                model = PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .minSelectNum(1)// 最小选择张数
                        .maxSelectNum(selectCount)
                        .imageSpanCount(3)// 横向个数
                        .selectionMode(PictureConfig.MULTIPLE)
                        .previewImage(true)// 是否可预览图片
                        .isCamera(true)// 是否显示拍照按钮
                        .compress(true);
                break;
            case 1:
                // The cover is a single image cropped to a 1:1 frame that the user can scale and
                // drag.
                model = PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .imageSpanCount(3)
                        .selectionMode(PictureConfig.SINGLE)
                        .previewImage(true)// 是否可预览图片
                        .isCamera(true)// 是否显示拍照按钮
                        .enableCrop(true)
                        .compress(true)
                        .withAspectRatio(1, 1)
                        .scaleEnabled(true)
                        .isDragFrame(true)
                        .showCropFrame(true);
                break;
        }

        // Any selectType other than 0 or 1 leaves model null, so no picker opens.
        if (model != null) {
            model.loadImageEngine(GlideImageEngine.getInstance())
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    }
}
