/*
 * Shows the user's purchase orders in four swipeable tabs, one OrderListFragment per order status,
 * with tab titles taken from the buy_tab_title string array. initPager must run before bindTabs,
 * because the tabs are built from the pager's adapter.
 */
package com.qualeza.sindex.biz.personal.buy;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateActivity;
import com.qualeza.sindex.biz.frame.FramePagerAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class BuyRecordActivity extends LoadingStateActivity {

  private TabLayout tabLayout;
  private ViewPager viewPager;

  @Override protected void initView() {
    tabLayout = findViewById(R.id.buy_record_tab);
    viewPager = findViewById(R.id.buy_record_pager);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_buy_record);
  }

  @Override protected void initData() {
    setActionBarTitle("我的购买");
    initPager();
    bindTabs();
  }

  @Override protected void initListeners() {

  }

  private void initPager() {
    List<Fragment> fragmentList = new ArrayList<>();
    // This order fixes the page order and must match the order of titles in buy_tab_title.
    String[] fragmentTypes =
        new String[] { "un_pay", "un_ship", "shipped", "done" };
    for (String type : fragmentTypes) {
      fragmentList.add(OrderListFragment.newInstance(type));
    }

    FramePagerAdapter adapter = new FramePagerAdapter(getSupportFragmentManager(), fragmentList);
    viewPager.setAdapter(adapter);
    // A limit equal to the page count (4) keeps every page alive, so switching tabs never
    // recreates a fragment and drops its loaded list.
    viewPager.setOffscreenPageLimit(fragmentList.size());
  }

  private void bindTabs() {
    // setupWithViewPager creates one tab per page, 4 here. titleArray therefore needs at least 4
    // entries, or the loop throws ArrayIndexOutOfBoundsException.
    tabLayout.setupWithViewPager(viewPager);
    String[] titleArray = getResources().getStringArray(R.array.buy_tab_title);

    for (int i = 0; i < tabLayout.getTabCount(); i++) {
      String title = titleArray[i];
      tabLayout.getTabAt(i).setText(title);
    }
  }
}
