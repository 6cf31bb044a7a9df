/*
 * Action bar view that inflates base_action_bar into itself. The back, title and right views are
 * looked up once in the constructor, and the setters change them afterwards. The right view is a
 * single TextView that acts as a text button or an icon button, so setRightText and setRightIcon
 * add to whatever it already shows.
 */
package com.peltatec.base.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualeza.sindex.R;

/**
 * Back icon, centred title and an optional right text or icon. The back icon calls the activity's
 * onBackPressed unless setBackIcon gives another listener.
 */
public class BaseActionBar extends LinearLayout {
    private final ImageView backView;
    private final TextView titleView;
    private final TextView rightView;

    public BaseActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.base_action_bar, this);
        backView = findViewById(R.id.base_actionbar_back);
        titleView = findViewById(R.id.base_actionbar_title);
        rightView = findViewById(R.id.base_actionbar_right);
        // The default listener casts the context to Activity, so this view must be inflated with
        // an activity context.
        backView.setOnClickListener(v -> ((Activity) getContext()).onBackPressed());
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setBackIcon(int resId, OnClickListener listener) {
        backView.setImageResource(resId);
        backView.setOnClickListener(listener);
    }

    public void setRightText(String text, int color, OnClickListener listener) {
        rightView.setText(text);
        rightView.setTextColor(color);
        rightView.setOnClickListener(listener);
        rightView.setVisibility(VISIBLE);
    }

    public void setRightButton(String text, int color, OnClickListener listener) {
        setRightText(text, color, listener);
    }

    public void setRightButton(String text, OnClickListener listener) {
        // The current text colour is kept when no colour is given.
        setRightText(text, rightView.getCurrentTextColor(), listener);
    }

    public void setRightIcon(int resId, OnClickListener listener) {
        // The icon goes to the left of the text, and any text set earlier stays.
        rightView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        rightView.setOnClickListener(listener);
        rightView.setVisibility(VISIBLE);
    }
}
