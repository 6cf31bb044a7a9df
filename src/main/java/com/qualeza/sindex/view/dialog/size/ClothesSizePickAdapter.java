/*
 * Renders each SkuSizeBean as a square size label in the clothes size grid. A checked item gets an
 * accent background with white text, otherwise a white background with black text. The dialog
 * flips isChecked and rebinds the row.
 */
package com.qualeza.sindex.view.dialog.size;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qualeza.sindex.R;
import com.qualeza.sindex.model.brandNew.product.SkuSizeBean;
import com.peltatec.base.util.DisplayUtils;

public class ClothesSizePickAdapter extends BaseQuickAdapter<SkuSizeBean, BaseViewHolder> {

    /**
     * Side of each square cell in pixels: the screen width minus 35dp, split over four columns
     * with integer division. For example, (1080 - 105) / 4 = 243 when 35dp is 105 pixels.
     */
    private int itemSize;

    public ClothesSizePickAdapter(Context context) {
        // Starts with no data. ClothesSizeDialog supplies the list later through setNewData.
        super(R.layout.item_clothes_size_pick, null);
        itemSize = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(35f)) / 4;
    }

    @Override
    protected void convert(BaseViewHolder helper, SkuSizeBean item) {
        //size
        TextView sizeText = helper.getView(R.id.item_dialog_size_pick_text_size);
        ViewGroup.LayoutParams sizeParams = sizeText.getLayoutParams();
        sizeParams.height = itemSize;
        sizeParams.width = itemSize;
        sizeText.setLayoutParams(sizeParams);
        sizeText.setText(item.size);
        if (item.isChecked) {
            sizeText.setBackgroundResource(R.drawable.shape_corners_accent);
            sizeText.setTextColor(Color.WHITE);
        } else {
            sizeText.setBackgroundResource(R.drawable.shape_corners_white);
            sizeText.setTextColor(Color.BLACK);
        }
    }

}
