/*
 * Binds one row per SaleInfoBean to item_sale. Each row shows a size, a lowest price and a
 * deposit, and has editable price, quantity and day fields plus a delete button. Typing writes
 * straight into the bean at the holder's current layout position. Price and quantity edits
 * recompute the deposit as getDepositPrice() times quantity and notify the DataChangedListener.
 * Deleting removes the row and then reports its sizeId to the SizeRemovedListener. setWatcher
 * stores each field's current TextWatcher in the view tag, so a recycled view never runs watchers
 * from earlier binds.
 */
package com.qualeza.sindex.biz.brandNew.sale;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qualeza.sindex.R;
import com.qualeza.sindex.model.brandNew.sale.SaleInfoBean;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Row data lives in the base class's list, and every edit mutates those beans in place, so the
 * list owner sees changes without any copy being returned.
 */
public class SaleAdapter extends BaseQuickAdapter<SaleInfoBean, BaseViewHolder> {
    /**
     * Told after a price or quantity edit and after a deletion, but not after a day edit; a null
     * value means nobody is notified.
     */
    private DataChangedListener dataChangedListener;

    /**
     * Receives the sizeId of each deleted row, after it is already gone from the list.
     */
    private SizeRemovedListener sizeRemovedListener;

    public SaleAdapter() {
        // Starts with no rows; data is supplied later through the base class.
        super(R.layout.item_sale, null);
    }

    private int getColor(@ColorRes int color) {
        return ContextCompat.getColor(mContext, color);
    }

    /**
     * Styling uses fixed offsets into the formatted sale_deposit text: 20sp from index 8 to the
     * end, and bold black from index 7. Changing that string's leading text shifts which
     * characters are styled.
     */
    private void setDepositText(TextView textView, String text) {
        SpannableString spannableString = new SpannableString(mContext.getString(R.string.sale_deposit, text));
        int n = spannableString.length();
        spannableString.setSpan(new AbsoluteSizeSpan(20, true), 8, n, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getColor(R.color.color_text_black)), 7, n, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 7, n, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(final BaseViewHolder helper, SaleInfoBean item) {
        // Captured so this bind's watchers redraw this row's deposit label.
        final TextView depositText = helper.getView(R.id.item_sale_text_deposit);

        setDepositText(depositText, item.deposit + "");

        // The first item.size.length() characters are enlarged to 24sp and coloured, for example
        // characters 0–3 for size "42.5". This marks the size only when unit_size places it first.
        SpannableString spannableString = new SpannableString(mContext.getString(R.string.unit_size, item.size));
        spannableString.setSpan(new AbsoluteSizeSpan(24, true), 0, item.size.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getColor(R.color.colorAccent)), 0, item.size.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        helper.setText(R.id.item_sale_text_size, spannableString);

        helper.setText(R.id.item_sale_text_lowest_price, mContext.getString(R.string.sale_lowest_price, item.lowestPrice + ""));

        ImageButton deleteBtn = helper.getView(R.id.item_sale_image_delete);
        // The same isEnable flag also locks the three edit fields below.
        deleteBtn.setEnabled(item.isEnable);
        deleteBtn.setOnClickListener(view -> {
            // Position is read at click time rather than at bind time, so it still matches the row
            // after earlier rows were removed. A row already being removed has none.
            int position = helper.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;

            // The backing list is changed before notifyItemRemoved, so the animation and the later
            // listener calls both see the list without this row.
            getData().remove(position);
            notifyItemRemoved(position);

            if (dataChangedListener != null) dataChangedListener.onDataChanged();
            // The sizeId comes from the item bound to this holder, not from the list.
            if (sizeRemovedListener != null) sizeRemovedListener.onSizeRemoved(item.sizeId);
        });

        TextInputEditText priceEdit = helper.getView(R.id.item_sale_edit_price);
        // The text is set while any watcher from an earlier bind of this view is still attached,
        // so that watcher sees this change too.
        priceEdit.setText(item.price + "");
        priceEdit.setEnabled(item.isEnable);
        setWatcher(priceEdit, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String priceStr = charSequence.toString();
                // The bean is looked up at keystroke time by layout position, so the edit lands on
                // the row this view now shows.
                SaleInfoBean info = mData.get(helper.getLayoutPosition());
                // The field is drawn at 13sp when empty and at 28sp once it holds digits.
                priceEdit.setTextSize(TextUtils.isEmpty(priceStr) ? 13 : 28);
                if (TextUtils.isEmpty(priceStr)) {
                    // An empty field counts as price 0, with no error.
                    info.price = 0;
                } else {
                    int price = Integer.parseInt(priceStr);
                    // The range is checked against the item captured at bind. With minPrice 100
                    // and maxPrice 5000, typing 50 shows the error but still stores 50, because
                    // the error only marks the field.
                    if (price < item.minPrice) {
                        priceEdit.setError(mContext.getString(R.string.sale_valid_price, item.minPrice, item.maxPrice));
                    } else if (price > item.maxPrice) {
                        priceEdit.setError(mContext.getString(R.string.sale_valid_price, item.minPrice, item.maxPrice));
                    }
                    info.price = price;
                }
                // Recomputed after the price is stored. For example, if getDepositPrice() returns
                // 30 and quantity is 2, the deposit becomes 60 and the label is redrawn.
                info.deposit = info.getDepositPrice() * info.quantity;
                setDepositText(depositText, info.deposit + "");
                if (dataChangedListener != null) dataChangedListener.onDataChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        TextInputEditText quantityEdit = helper.getView(R.id.item_sale_edit_quantity);
        quantityEdit.setText(item.quantity + "");
        quantityEdit.setEnabled(item.isEnable);
        setWatcher(quantityEdit, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String quantityStr = charSequence.toString();
                SaleInfoBean info = mData.get(helper.getLayoutPosition());
                quantityEdit.setTextSize(TextUtils.isEmpty(quantityStr) ? 13 : 20);
                if (TextUtils.isEmpty(quantityStr)) {
                    info.quantity = 0;
                } else {
                    int quantity = Integer.parseInt(quantityStr);
                    // Both bounds are checked independently and the value is stored either way. A
                    // quantity of 0 or one above maxQuantity only gets the error text.
                    if (quantity < 1) {
                        quantityEdit.setError(mContext.getString(R.string.sale_valid_quantity, item.maxQuantity));
                    }
                    if (quantity > item.maxQuantity) {
                        quantityEdit.setError(mContext.getString(R.string.sale_valid_quantity, item.maxQuantity));
                    }
                    info.quantity = quantity;
                }
                // Same formula, with the new quantity: a deposit price of 25 and quantity 3 give
                // 75.
                info.deposit = info.getDepositPrice() * info.quantity;
                setDepositText(depositText, info.deposit + "");
                if (dataChangedListener != null) dataChangedListener.onDataChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        TextInputEditText dayEdit = helper.getView(R.id.item_sale_edit_day);
        dayEdit.setText(item.day + "");
        dayEdit.setEnabled(item.isEnable);
        setWatcher(dayEdit, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String dayStr = charSequence.toString();
                SaleInfoBean info = mData.get(helper.getLayoutPosition());
                dayEdit.setTextSize(TextUtils.isEmpty(dayStr) ? 13 : 20);
                // Day edits change only info.day; they neither touch the deposit nor notify the
                // listener.
                if (TextUtils.isEmpty(dayStr)) {
                    info.day = 0;
                } else {
                    int day = Integer.parseInt(dayStr);
                    if (day < 1) {
                        dayEdit.setError(mContext.getString(R.string.sale_valid_date));
                    }
                    if (day > SaleInfoBean.MAX_DAY) {
                        dayEdit.setError(mContext.getString(R.string.sale_valid_date));
                    }
                    info.day = day;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * A recycled row view keeps its fields, so the watcher of its earlier bind is taken off before
     * the new one goes on; otherwise every keystroke would run one watcher per bind.
     */
    private static void setWatcher(TextInputEditText edit, TextWatcher watcher) {
        // The tag must hold only this watcher, because any other tag value would break the cast.
        // On a view bound for the first time the tag is null and nothing is removed.
        edit.removeTextChangedListener((TextWatcher) edit.getTag());
        edit.addTextChangedListener(watcher);
        edit.setTag(watcher);
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setOnDataChangedListener(DataChangedListener dataChangedListener) {
        this.dataChangedListener = dataChangedListener;
    }

    public void setOnSizeRemovedListener(SizeRemovedListener sizeRemovedListener) {
        this.sizeRemovedListener = sizeRemovedListener;
    }

    /**
     * Called with no arguments, so listeners re-read the adapter's data themselves.
     */
    public interface DataChangedListener {
        void onDataChanged();
    }

    public interface SizeRemovedListener {
        void onSizeRemoved(int sizeId);
    }

}
