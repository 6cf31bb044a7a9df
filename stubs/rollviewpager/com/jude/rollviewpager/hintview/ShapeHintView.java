/*
 * Stand-in for RollViewPager (com.jude:rollviewpager), which no registry here serves: a page indicator drawn as one
 * mark per page, the current page's mark in the focus drawable, the others in the normal one.
 */
package com.jude.rollviewpager.hintview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jude.rollviewpager.HintView;

public abstract class ShapeHintView extends LinearLayout implements HintView {
    private ImageView[] marks = new ImageView[0];
    private Drawable focus;
    private Drawable normal;

    public ShapeHintView(Context context) {
        super(context);
    }

    public abstract Drawable makeFocusDrawable();

    public abstract Drawable makeNormalDrawable();

    @Override
    public void initView(int length, int gravity) {
        removeAllViews();
        setGravity(gravity);
        focus = makeFocusDrawable();
        normal = makeNormalDrawable();
        int gap = (int) (3 * getResources().getDisplayMetrics().density);
        marks = new ImageView[length];
        for (int i = 0; i < length; i++) {
            marks[i] = new ImageView(getContext());
            marks[i].setImageDrawable(normal);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(gap, 0, gap, 0);
            addView(marks[i], params);
        }
    }

    @Override
    public void setCurrent(int current) {
        for (int i = 0; i < marks.length; i++) {
            marks[i].setImageDrawable(i == current ? focus : normal);
        }
    }
}
