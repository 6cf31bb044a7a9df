/*
 * Hosts the records screen: a ViewPager with the withdrawal list as its first page and the trade
 * list as its second, plus a TabLayout bound to it.
 */
package com.qualeza.sindex.biz.personal.trade;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateActivity;
import com.qualeza.sindex.biz.frame.FramePagerAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 交易明细
 */

public class TradeRecordActivity extends LoadingStateActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_record);
    }

    @Override
    protected void initView() {
        tabLayout = findViewById(R.id.trade_record_layout_tab);
        viewPager = findViewById(R.id.trade_record_pager);
    }

    @Override
    protected void initData() {
        // setupPager must run before setupTabs, because setupWithViewPager builds one tab per
        // adapter page. Both rely on initView having already found the pager and the tabs.
        setActionBarTitle("明细");
        setupPager();
        setupTabs();
    }

    @Override
    protected void initListeners() {

    }

    private void setupPager() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new WithdrawRecordFragment());
        fragments.add(new TradeListFragment());
        FramePagerAdapter adapter = new FramePagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // Keeps every page alive offscreen, so switching tabs does not destroy a list and lose its
        // loaded pages.
        viewPager.setOffscreenPageLimit(fragments.size());
    }

    private void setupTabs() {
        tabLayout.setupWithViewPager(viewPager);
        String[] tabTitle = getResources().getStringArray(R.array.trade_tab_title);
        // Titles are assigned by tab index, so the trade_tab_title array needs at least as many
        // entries as there are pages, two here.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setText(tabTitle[i]);
        }
    }
}
