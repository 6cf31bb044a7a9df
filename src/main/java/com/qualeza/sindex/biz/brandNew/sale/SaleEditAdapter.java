/*
 * Binds one row per SaleEditBean to item_sale_edit, showing fees, expected income and editable
 * price and day. Fee rates and the charges shared by all rows come from the SaleEditRsp set
 * through setRsp. Typed values are not checked per keystroke; when the soft keyboard hides, the
 * KeyboardHeightObserver runs every stored row check. Each check clamps price and day, recomputes
 * service fee and income, and writes them into the bean. Close and Save buttons pass the row's
 * request_ids and stored values to the two listeners.
 */
package com.qualeza.sindex.biz.brandNew.sale;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qualeza.sindex.R;
import com.qualeza.sindex.model.brandNew.sale.SaleEditBean;
import com.qualeza.sindex.model.brandNew.sale.SaleEditRsp;
import com.qualeza.sindex.utils.KeyboardHeightObserver;
import com.google.android.material.textfield.TextInputEditText;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class SaleEditAdapter extends BaseQuickAdapter<SaleEditBean, BaseViewHolder> {

    /**
     * Created with the activity and unregistered when the adapter leaves its RecyclerView.
     */
    private KeyboardHeightObserver focusHelper;
    /**
     * Each row view's check of its typed price and day, replaced when the view is bound again; the
     * observer runs them all, so every row is checked, not only the one bound last.
     */
    private final Map<BaseViewHolder, KeyboardHeightObserver.KeyboardListener> rowChecks = new HashMap<>();
    private CloseListener closeListener;
    private SaveListener saveListener;
    /**
     * Null until setRsp is called, yet convert dereferences it, so rows must not bind before then.
     */
    private SaleEditRsp oldSaleEdit;

    public SaleEditAdapter(Activity activity) {
        super(R.layout.item_sale_edit, null);
        focusHelper = new KeyboardHeightObserver(activity);
        // Each keyboard change is fanned out to every row check; the checks themselves ignore the
        // keyboard opening.
        focusHelper.setListener((show, height) -> {
            for (KeyboardHeightObserver.KeyboardListener check : rowChecks.values())
                check.onKeyboardChanged(show, height);
        });
    }

    private int getColor(@ColorRes int color) {
        return ContextCompat.getColor(mContext, color);
    }

    /**
     * The grey strikethrough covers as many leading characters as String.valueOf(oldCharge) has.
     * For example, 20.0f gives "20.0", so four characters. This matches the old charge only when
     * the format starts with it written that way.
     */
    private SpannableString buildChargeText(float oldCharge, float newCharge) {
        int mid = String.valueOf(oldCharge).length();
        SpannableString spannableString = new SpannableString(mContext.getString(R.string.order_detail_charge, oldCharge, newCharge));
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#878A91")), 0, mid, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StrikethroughSpan(), 0, mid, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * The span size is in dp and runs from start to the end. For example, start 2 on a
     * seven-character text enlarges characters 2–6 and leaves the prefix as it is.
     */
    private void setSizedText(TextView textView, String text, int size, int start) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new AbsoluteSizeSpan(size, true), start, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    /**
     * Rewrites the field with the clamped value and moves the cursor to its end, for example to
     * index 3 for 100, then shows the error.
     */
    private void setValueWithError(TextInputEditText editText, int value, String error) {
        editText.setText(value + "");
        editText.setSelection((value + "").length());
        editText.setError(error);
    }

    /**
     * 计算服务费
     */
    private float computeServiceFee(int price) {
        // Price times rate is rounded half-up to two decimals, then clamped to the response's min
        // and max fee. For example, 1000 at 0.05 gives 50.00, which becomes 30 with a max of 30. A
        // fee raised to the min is not compared with the max.
        float fee = new BigDecimal(price * oldSaleEdit.service_fee_rate).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        if (fee < oldSaleEdit.min_service_fee) {
            fee = oldSaleEdit.min_service_fee;
        } else if (fee > oldSaleEdit.max_service_fee) {
            fee = oldSaleEdit.max_service_fee;
        }
        return fee;
    }

    /**
     * The technical and transfer blocks show only when zip_tie is true, and the service block only
     * when it is false, so a row shows one fee layout or the other.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder helper, SaleEditBean item) {
        // 技术服务费
        helper.setGone(R.id.item_sale_edit_layout_technical, item.zip_tie);
        // The percentage is truncated to an int, so a rate of 0.035 shows as 3.
        helper.setText(R.id.item_sale_edit_text_technical_title, "技术服务费（" + (int) (item.technical_fee_rate * 100) + "%）");
        setSizedText(
                helper.getView(R.id.item_sale_edit_text_technical),
                mContext.getString(R.string.unit_price_less, item.technical_service_amount),
                15, 2
        );
        // 转账费
        helper.setGone(R.id.item_sale_edit_layout_transfer, item.zip_tie);
        // This rate comes from the response, so every row shows the same percentage.
        helper.setText(R.id.item_sale_edit_text_transfer_title, "转账手续费（" + (int) (oldSaleEdit.service_fee_rate * 100) + "%）");
        setSizedText(
                helper.getView(R.id.item_sale_edit_text_transfer),
                mContext.getString(R.string.unit_price_less, item.finance_service_amount),
                15, 2
        );

        // 服务费
        helper.setGone(R.id.item_sale_edit_layout_service, !item.zip_tie);
        // Kept so the row check can redraw the service fee after clamping.
        TextView serviceView = helper.getView(R.id.item_sale_edit_text_service);
        setSizedText(
                serviceView,
                mContext.getString(R.string.unit_price_less, item.service_amount),
                15, 2
        );

        // These three charges come from the response, so they are the same on every row; each
        // shows its old value struck through.
        helper.setText(R.id.item_sale_text_inspection_fee, buildChargeText(oldSaleEdit.origin_check_fee, oldSaleEdit.check_fee));
        helper.setText(R.id.item_sale_text_identification_fee, buildChargeText(oldSaleEdit.origin_appraisal_fee, oldSaleEdit.appraisal_fee));
        helper.setText(R.id.item_sale_text_package_fee, buildChargeText(oldSaleEdit.origin_package_fee, oldSaleEdit.package_fee));

        // Drawn at 20dp from index 1 here; the row check redraws it at 15dp.
        TextView incomeView = helper.getView(R.id.item_sale_edit_text_income);
        setSizedText(
                incomeView,
                mContext.getString(R.string.unit_price, item.income_amount),
                20, 1
        );

        SpannableString sizeSpan = new SpannableString(mContext.getString(R.string.unit_size, item.size));
        sizeSpan.setSpan(new AbsoluteSizeSpan(24, true), 0, item.size.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sizeSpan.setSpan(new ForegroundColorSpan(getColor(R.color.colorAccent)), 0, item.size.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        helper.setText(R.id.item_sale_edit_text_size, sizeSpan);
        TextInputEditText priceEdit = helper.getView(R.id.item_sale_edit_edit_price);
        priceEdit.setText(item.price + "");
        // Only resizes the text: 13sp when empty, 28sp otherwise. Range checks wait for the
        // keyboard to hide.
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                priceEdit.setTextSize(TextUtils.isEmpty(s.toString()) ? 13 : 28);
            }
        });
        helper.setText(R.id.item_sale_edit_text_max_price, mContext.getString(R.string.sale_edit_max_price, item.max_price));
        TextView quantityView = helper.getView(R.id.item_sale_edit_text_quantity);
        // Quantity is display-only here but feeds the income formula.
        quantityView.setText(String.valueOf(item.quantity));

        TextInputEditText dayEdit = helper.getView(R.id.item_sale_edit_edit_day);
        // day is held as a String in the bean and shown as is.
        dayEdit.setText(item.day);
        dayEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                dayEdit.setTextSize(TextUtils.isEmpty(s.toString()) ? 13 : 20);
            }
        });

        TextView depositView = helper.getView(R.id.item_sale_edit_text_deposit);
        setSizedText(
                depositView,
                mContext.getString(R.string.unit_price, item.deposit_price),
                15, 1
        );

        helper.setText(R.id.item_sale_edit_text_expired_time, item.min_expired_at);

        // Passes request_ids rather than the position, so the activity can find the row after the
        // server replies.
        helper.getView(R.id.item_sale_edit_btn_close).setOnClickListener(view -> {
            if (closeListener != null)
                closeListener.onClose(item.request_ids);
        });
        // Sends item.price and item.day as last written by the row check. Text typed while the
        // keyboard is still up has not been stored yet.
        helper.getView(R.id.item_sale_edit_btn_save).setOnClickListener(view -> {
            if (saveListener != null)
                saveListener.onSave(item.request_ids, item.price + "", item.day);
        });

        // 键盘收起时校验输入
        rowChecks.put(helper, (show, height) -> {
            // Runs only when the keyboard hides.
            if (show) return;
            // 价格
            String priceStr = priceEdit.getText().toString();
            float serviceFee;
            // An empty price stores 0 and a fee of 0, with no error shown.
            if (TextUtils.isEmpty(priceStr)) {
                item.price = 0;
                serviceFee = 0;
            } else {
                int price = Integer.parseInt(priceStr);
                // Below the minimum, the price is raised to min_price and the field is rewritten.
                // With min_price 200, typing 150 gives 200. The max check then runs on the clamped
                // value.
                if (price < item.min_price) {
                    price = item.min_price;
                    setValueWithError(
                            priceEdit,
                            item.min_price,
                            mContext.getString(
                                    R.string.sale_valid_price,
                                    item.min_price,
                                    item.max_price
                            )
                    );
                }
                if (price > item.max_price) {
                    price = item.max_price;
                    setValueWithError(
                            priceEdit,
                            item.max_price,
                            mContext.getString(
                                    R.string.sale_valid_price,
                                    item.min_price,
                                    item.max_price
                            )
                    );
                }
                item.price = price;
                // The fee is computed from the clamped price, not from the typed text.
                serviceFee = computeServiceFee(item.price);
            }

            // 服务费
            item.service_amount = serviceFee;
            // Income is then price times quantity minus the fee, kept as a string. For example,
            // price 500, quantity 2 and fee 25.0 give "975.0".
            setSizedText(
                    serviceView,
                    mContext.getString(R.string.unit_price_less, item.service_amount),
                    15, 2
            );
            // 收入
            item.income_amount = item.price * item.quantity - item.service_amount + "";
            setSizedText(
                    incomeView,
                    mContext.getString(R.string.unit_price, item.income_amount),
                    15, 1
            );

            // The day is read from the field only now, after price handling.
            String dayStr = dayEdit.getText().toString();
            if (TextUtils.isEmpty(dayStr)) {
                // An empty day stores "0", with no error shown.
                item.day = "0";
            } else {
                int day = Integer.parseInt(dayStr);
                // Days are clamped to 1..100. When max_days is positive, they are clamped further
                // to max_days; for example, 45 or 150 with max_days 30 becomes 30.
                if (day < 1) {
                    day = 1;
                    setValueWithError(
                            dayEdit,
                            day,
                            mContext.getString(R.string.sale_valid_date)
                    );
                }
                // The error text names max_days when it is positive, even though the clamp here is
                // to MAX_DAY.
                if (day > SaleEditBean.MAX_DAY) {
                    day = SaleEditBean.MAX_DAY;
                    setValueWithError(
                            dayEdit,
                            day,
                            item.max_days > 0 ? mContext.getString(R.string.sale_valid_date_buckle, item.max_days) :
                                    mContext.getString(R.string.sale_valid_date)
                    );
                }
                if (item.max_days > 0 && day > item.max_days) {
                    day = item.max_days;
                    setValueWithError(
                            dayEdit,
                            day,
                            item.max_days > 0 ? mContext.getString(R.string.sale_valid_date_buckle, item.max_days) :
                                    mContext.getString(R.string.sale_valid_date)
                    );
                }
                // The bean keeps the day as a string, which Save sends unchanged.
                item.day = day + "";
            }
        });
    }

    public void setOnCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setOnSaveListener(SaveListener saveListener) {
        this.saveListener = saveListener;
    }

    /**
     * Must be called before setNewData, since binding reads the fee fields from this response.
     */
    public void setRsp(SaleEditRsp rsp) {
        oldSaleEdit = rsp;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // After detach, keyboard changes no longer run the row checks.
        focusHelper.unregister();
    }

    public interface CloseListener {
        void onClose(String requestIds);
    }

    public interface SaveListener {
        /**
         * The price and day strings are the values stored by the last keyboard-hide check.
         */
        void onSave(String requestIds, String price, String day);
    }

}
