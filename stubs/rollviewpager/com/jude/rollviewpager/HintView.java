/*
 * Stand-in for RollViewPager (com.jude:rollviewpager), which no registry here serves: the page indicator that a
 * RollPagerView shows over its pages.
 */
package com.jude.rollviewpager;

public interface HintView {
    /** length: the number of pages; gravity: an android.view.Gravity value for the marks. */
    void initView(int length, int gravity);

    void setCurrent(int current);
}
