/*
 * Shows a product's image, name and current price in a dialog pinned to the end edge of the
 * screen, with a row of sizes and a field for a reminder price. Callers fill it through the
 * chained setters, may call validate() to throw early when a required value is missing, and then
 * show it. onCreate builds the window, finds the views, wires the size row, styles the hint, binds
 * the data and wires the confirm button. The size row's click handler keeps selectedPosition and
 * selectedSizeId in step with the isChecked flags. The confirm button hands the chosen id and the
 * typed price to OnReminderSetListener.
 */
package com.qualeza.sindex.view.dialog.notice;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualeza.sindex.R;
import com.qualeza.sindex.model.brandNew.product.SkuSizeBean;
import com.qualeza.sindex.utils.DialogUtils;
import com.qualeza.sindex.view.decoration.LinearSpacingDecoration;
import com.easemob.easeui.glide.GlideApp;
import com.peltatec.base.util.DisplayUtils;

import java.util.List;

public class PriceReminderDialog extends AppCompatDialog {

    private Context context;
    private OnReminderSetListener listener;

    private ImageView productImage;
    private TextView nameText;
    private RecyclerView sizeRecycler;
    private TextView priceText;
    private EditText reminderEdit;
    private TextView hintText;

    private List<SkuSizeBean> sizeList;
    private String imageUrl;
    private String productName;
    private String price;
    /**
     * Index of the checked row. It starts at 0, so the first click clears item 0's flag before
     * checking the clicked row.
     */
    private int selectedPosition;
    /**
     * Id of the chosen size, where 0 means nothing has been chosen yet. An item whose id is 0 can
     * therefore never pass the confirm check.
     */
    private int selectedSizeId;

    public PriceReminderDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    private int getColor(@ColorRes int resId) {
        return ContextCompat.getColor(context, resId);
    }

    private void setupSizeList() {
        // The adapter is built on the same sizeList the caller passed in. Clicks set isChecked
        // directly on those beans.
        PriceReminderAdapter adapter = new PriceReminderAdapter(sizeList);
        adapter.openLoadAnimation();
        // Unchecks the previous row, checks the clicked one and refreshes both. If the same row is
        // clicked twice it stays checked, because the uncheck runs before the check.
        adapter.setOnItemClickListener((quickAdapter, view, position) -> {
            adapter.getData().get(selectedPosition).isChecked = false;
            adapter.notifyItemChanged(selectedPosition);
            adapter.getData().get(position).isChecked = true;
            selectedSizeId = adapter.getData().get(position).id;
            adapter.notifyItemChanged(position);
            selectedPosition = position;
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        sizeRecycler.setLayoutManager(layoutManager);
        sizeRecycler.addItemDecoration(new LinearSpacingDecoration(context, 10));
        sizeRecycler.setHasFixedSize(true);
        sizeRecycler.setAdapter(adapter);
    }

    private void bindData() {
        GlideApp.with(context)
                .load(imageUrl)
                .placeholder(R.drawable.image_default_bg)
                .into(productImage);
        nameText.setText(productName);

        // Applies accent color and a 15dp size (the true flag means dip) to the first
        // price.length() + 1 characters of the formatted string. For price "199", characters 0 to
        // 3 are styled. The formatted string must be at least that long, or setSpan throws.
        String split = context.getString(R.string.dialog_price_reminder_price, price);
        SpannableString style = new SpannableString(split);
        style.setSpan(new ForegroundColorSpan(getColor(R.color.colorAccent)),
                0, price.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new AbsoluteSizeSpan(15, true),
                0, price.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setText(style);
    }

    /**
     * Throws on the first missing value. sizeList may be empty but not null, while the three
     * strings must be non-empty. onCreate uses these values without checking them itself.
     */
    private void checkFields() {
        if (sizeList == null) {
            throw new IllegalArgumentException("Size data is empty, " +
                    "please call setSizeData() first");
        }
        if (TextUtils.isEmpty(imageUrl)) {
            throw new IllegalArgumentException("ImageUrl is null, " +
                    "please call setImage() first");
        }
        if (TextUtils.isEmpty(productName)) {
            throw new IllegalArgumentException("ProductName is null, " +
                    "please call setName() first");
        }
        if (TextUtils.isEmpty(price)) {
            throw new IllegalArgumentException("Price is null, " +
                    "please call setPrice() first");
        }
    }

    private void findViews() {
        productImage = findViewById(R.id.dialog_reminder_image_product);
        nameText = findViewById(R.id.dialog_reminder_text_name);
        sizeRecycler = findViewById(R.id.dialog_reminder_recycler);
        priceText = findViewById(R.id.dialog_reminder_text_price);
        reminderEdit = findViewById(R.id.dialog_reminder_edit);
        hintText = findViewById(R.id.dialog_reminder_text_hint);
    }

    /**
     * Colors two fixed character ranges of the hint string black, [7,12) and [15,20). The string
     * resource must be at least 20 characters long, or setSpan throws.
     */
    private void setHintText() {
        String split = context.getString(R.string.dialog_price_reminder_hint);
        SpannableString style = new SpannableString(split);
        style.setSpan(new ForegroundColorSpan(getColor(R.color.color_text_black)),
                7, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(getColor(R.color.color_text_black)),
                15, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        hintText.setText(style);
    }

    private void setupConfirmButton() {
        // The checks run in order: a size must be chosen, then a non-blank price must be entered,
        // and only then is the listener called. The price goes out as trimmed text with no numeric
        // parsing. The dialog does not dismiss itself here.
        findViewById(R.id.dialog_reminder_btn).setOnClickListener(v -> {
            String reminderPrice = reminderEdit.getText().toString().trim();
            if (selectedSizeId == 0) {
                DialogUtils.showToast(context, "请选择尺码");
            } else if (TextUtils.isEmpty(reminderPrice)) {
                DialogUtils.showToast(context, "输入提醒价格");
            } else if (listener != null) {
                listener.onReminderSet(selectedSizeId, reminderPrice);
            }
        });
    }

    private void setupWindow() {
        setContentView(R.layout.dialog_reminder);
        setCanceledOnTouchOutside(true);

        // The window takes 70 percent of the display width at full height, anchored to the end
        // edge. On a 1080-pixel-wide display the width is (int) (1080 * 0.7) = 756.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = (int) (DisplayUtils.getDisplayWidth() * 0.7f);
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.END;
        getWindow().setAttributes(layoutParams);
        // With the background drawable cleared, only the layout's own background is drawn. The
        // window animation then slides the dialog in from the end edge.
        getWindow().setBackgroundDrawable(null);

        getWindow().setWindowAnimations(R.style.DialogAnimFromEnd);
    }

    public PriceReminderDialog setListener(OnReminderSetListener listener) {
        this.listener = listener;
        return this;
    }

    public PriceReminderDialog setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public PriceReminderDialog setSizeData(List<SkuSizeBean> sizeList) {
        this.sizeList = sizeList;
        return this;
    }

    public PriceReminderDialog setProductName(String name) {
        this.productName = name;
        return this;
    }

    /**
     * Public entry to checkFields(). It throws IllegalArgumentException naming the setter that
     * still has to be called.
     */
    public void validate() {
        checkFields();
    }

    public PriceReminderDialog setPrice(String price) {
        this.price = price;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters. The views exist only after setupWindow sets the content view, and
        // each later step uses fields that findViews fills.
        setupWindow();
        findViews();
        setupSizeList();
        setHintText();
        bindData();
        setupConfirmButton();
    }

    /**
     * Receives the chosen size id and the trimmed reminder price text once the confirm button's
     * checks pass.
     */
    public interface OnReminderSetListener {
        void onReminderSet(int size_id, String price);
    }
}
