/*
 * initView rebuilds the dots from scratch for the page count and gravity the pager passes, and
 * setCurrent recolours every dot on each page change. Each dot is a plain View whose background is
 * a new oval GradientDrawable.
 */
package com.qualeza.sindex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.jude.rollviewpager.HintView;
import com.peltatec.base.util.DisplayUtils;

/**
 * One dot per page; the current page's dot is white, the others half white.
 */
public class BannerHintView extends LinearLayout implements HintView {

    public BannerHintView(Context context) {
        super(context);
    }

    /**
     * gravity: 0 left, 1 centre, 2 right.
     */
    @Override
    public void initView(int length, int gravity) {
        removeAllViews();
        // Any gravity other than 0 or 2 centres the dots, and vertical centring always applies.
        setGravity(Gravity.CENTER_VERTICAL | (gravity == 0 ? Gravity.START : gravity == 2 ? Gravity.END : Gravity.CENTER_HORIZONTAL));
        int size = DisplayUtils.dp2px(6);
        for (int i = 0; i < length; i++) {
            LayoutParams params = new LayoutParams(size, size);
            // Half a dot's size goes on each side, so neighbouring dots sit one whole dot apart:
            // 6dp dots with 6dp gaps.
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(new View(getContext()), params);
        }
        setCurrent(0);
    }

    @Override
    public void setCurrent(int current) {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == current ? Color.WHITE : 0x80FFFFFF);
            getChildAt(i).setBackground(dot);
        }
    }
}
