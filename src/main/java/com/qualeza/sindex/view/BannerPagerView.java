/*
 * Switches the given SwipeRefreshLayout off and on around each gesture, then passes the event on
 * to the pager unchanged.
 */
package com.qualeza.sindex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jude.rollviewpager.RollPagerView;

/**
 * A banner pager inside a pull-to-refresh layout: while a finger is on the banner, the refresh
 * layout is off, so a sideways swipe is not taken as a pull.
 */
public class BannerPagerView extends RollPagerView {
    private SwipeRefreshLayout refreshLayout;

    public BannerPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshLayout(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (refreshLayout != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                refreshLayout.setEnabled(false);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Re-enabled on CANCEL as well as UP, because a gesture taken over by a parent
                // ends with CANCEL; without it the refresh layout would stay off. A second finger
                // lifting sends POINTER_UP, which does not re-enable it.
                refreshLayout.setEnabled(true);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
