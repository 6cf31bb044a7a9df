/*
 * Stand-in for RollViewPager (com.jude:rollviewpager), which no registry here serves: a pager adapter that repeats
 * its pages, so a RollPagerView can page on in either direction; it starts in the middle of the repeats.
 */
package com.jude.rollviewpager.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.jude.rollviewpager.RollPagerView;

public abstract class LoopPagerAdapter extends PagerAdapter {
    // Kept small enough that the pager's scroll offset (page width times page index) fits in an int.
    private static final int REPEATS = 1000;

    private final RollPagerView viewPager;

    public LoopPagerAdapter(RollPagerView viewPager) {
        this.viewPager = viewPager;
    }

    public abstract View getView(ViewGroup container, int position);

    public abstract int getRealCount();

    @Override
    public int getCount() {
        return getRealCount() * REPEATS;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        int realCount = getRealCount();
        if (realCount > 0) {
            int middle = getCount() / 2;
            viewPager.getViewPager().setCurrentItem(middle - middle % realCount, false);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(container, position % getRealCount());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Pages are built again from the new data after a change. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
