/*
 * onFinishInflate runs once the XML children are inflated; a ProgressBar is added, centred, only
 * when none were given, so a layout can supply its own loading view.
 */
package com.qualeza.sindex.view.stateView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The loading state; shows a spinner unless the layout gives it children of its own.
 */
public class PeltaTecLoadingLayout extends FrameLayout {

    public PeltaTecLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() == 0) {
            addView(new ProgressBar(getContext()), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }
}
