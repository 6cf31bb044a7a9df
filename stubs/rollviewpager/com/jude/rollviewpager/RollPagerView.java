/*
 * Stand-in for RollViewPager (com.jude:rollviewpager), which no registry here serves: a ViewPager that turns to the
 * next page after each play delay (paused while touched), with a page indicator at its bottom.
 */
package com.jude.rollviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.jude.rollviewpager.hintview.ShapeHintView;

public class RollPagerView extends RelativeLayout {
    private final ViewPager viewPager;
    private HintView hintView;
    private PagerAdapter adapter;
    private int delay;
    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            int next = viewPager.getCurrentItem() + 1;
            viewPager.setCurrentItem(next < adapter.getCount() ? next : 0);
            startPlay();
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    /**
     * No rollviewpager XML attributes are read here, unlike the library. The play delay comes only
     * from setPlayDelay, and the marks are always centred.
     */
    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int count = getRealCount();
                if (count > 0) {
                    hintView.setCurrent(position % count);
                }
            }
        });
        // White dots until the caller sets its own hint view.
        setHintView(new ShapeHintView(context) {
            @Override
            public Drawable makeFocusDrawable() {
                return dot(Color.WHITE);
            }

            @Override
            public Drawable makeNormalDrawable() {
                return dot(0x88FFFFFF);
            }
        });
    }

    private Drawable dot(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        drawable.setSize(size, size);
        return drawable;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        viewPager.setAdapter(adapter);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                initHint();
                startPlay();
            }
        });
        initHint();
        startPlay();
    }

    /** Milliseconds between pages; 0 stops the play. */
    public void setPlayDelay(int delay) {
        this.delay = delay;
        startPlay();
    }

    /** The hint view must be a View. */
    public void setHintView(HintView hintView) {
        if (this.hintView != null) {
            removeView((View) this.hintView);
        }
        this.hintView = hintView;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
        addView((View) hintView, params);
        initHint();
    }

    private int getRealCount() {
        if (adapter == null) {
            return 0;
        }
        return adapter instanceof LoopPagerAdapter ? ((LoopPagerAdapter) adapter).getRealCount() : adapter.getCount();
    }

    private void initHint() {
        int count = getRealCount();
        hintView.initView(count, Gravity.CENTER);
        if (count > 0) {
            hintView.setCurrent(viewPager.getCurrentItem() % count);
        }
    }

    private void startPlay() {
        removeCallbacks(playTask);
        if (delay > 0 && getRealCount() > 1 && isAttachedToWindow()) {
            postDelayed(playTask, delay);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(playTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(playTask);
        super.onDetachedFromWindow();
    }
}
