/*
 * Renders each SkuSizeBean in MultipleSizeDialog's grid as a square cell with its size, its price
 * and an optional buckle icon. A price of "--" is shown as is and disables the cell's root; any
 * other price is formatted through the unit_price string. isChecked picks the accent background
 * with white text or the white background with dark text. It also sets the buckle's selected
 * state, which its drawable can follow.
 */
package com.qualeza.sindex.view.dialog.size;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qualeza.sindex.R;
import com.qualeza.sindex.model.brandNew.product.SkuSizeBean;
import com.peltatec.base.util.DisplayUtils;

public class SizePickAdapter extends BaseQuickAdapter<SkuSizeBean, BaseViewHolder> {

    /**
     * Side of each square cell in pixels: the screen width minus 60dp over four columns, using
     * integer division. For example, (1080 - 180) / 4 = 225 when 60dp is 180 pixels.
     */
    private int itemSize;

    public SizePickAdapter(Context context) {
        super(R.layout.item_dialog_size_pick);
        itemSize = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(60f)) / 4;
    }

    @Override
    protected void convert(BaseViewHolder helper, SkuSizeBean item) {
        //size
        LinearLayout root = helper.getView(R.id.item_dialog_size_pick_root);
        ViewGroup.LayoutParams params = root.getLayoutParams();
        params.height = itemSize;
        params.width = itemSize;
        root.setLayoutParams(params);
        root.setEnabled(!TextUtils.equals(item.price, "--"));

        ImageView buckle = helper.getView(R.id.item_dialog_size_pick_image_buckle);
        // INVISIBLE rather than GONE keeps the icon's space, so cells with and without a buckle
        // lay out alike.
        buckle.setVisibility(item.zip_tie ? View.VISIBLE : View.INVISIBLE);
        buckle.setSelected(item.isChecked);

        TextView sizeText = helper.getView(R.id.item_dialog_size_pick_size);
        sizeText.setText(item.size);

        TextView priceText = helper.getView(R.id.item_dialog_size_pick_price);
        // The "--" marker is displayed unformatted, so it is not wrapped in the unit_price
        // pattern.
        priceText.setText(TextUtils.equals(item.price, "--") ?
                item.price :
                mContext.getString(R.string.unit_price, item.price));

        if (item.isChecked) {
            root.setBackgroundResource(R.drawable.shape_corners_accent);
            sizeText.setTextColor(Color.WHITE);
            priceText.setTextColor(Color.WHITE);
        } else {
            root.setBackgroundResource(R.drawable.shape_corners_white);
            sizeText.setTextColor(Color.BLACK);
            priceText.setTextColor(Color.parseColor("#101523"));
        }
    }

}
