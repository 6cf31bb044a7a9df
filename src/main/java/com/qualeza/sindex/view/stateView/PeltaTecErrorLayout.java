/*
 * onFinishInflate runs after the XML children are added, so the check sees whether the layout
 * supplied any; a centred text view is added only when it did not.
 */
package com.qualeza.sindex.view.stateView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The error state; shows a short text unless the layout gives it children of its own.
 */
public class PeltaTecErrorLayout extends FrameLayout {

    public PeltaTecErrorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() == 0) {
            TextView text = new TextView(getContext());
            // The text is fixed here and not read from resources, so it is the same in every
            // locale.
            text.setText("加载失败");
            addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }
}
