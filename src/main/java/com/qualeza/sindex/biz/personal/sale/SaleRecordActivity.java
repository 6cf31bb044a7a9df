/*
 * Hosts the seller's sales record as four tabs in a ViewPager: the for-sale list, followed by
 * sale-order lists for un_ship, shipped and done. initView looks up the tab bar and pager.
 * initData builds the pages, then links the tabs and gives them titles.
 */
package com.qualeza.sindex.biz.personal.sale;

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
 * 销售记录：出售中，以及按 un_ship、shipped、done 分类的出售订单
 */

public class SaleRecordActivity extends LoadingStateActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private void setupViewPager() {
        List<Fragment> list = new ArrayList<>();
        list.add(new InSaleFragment());
        list.add(SaleOrderFragment.newInstance("un_ship"));
        list.add(SaleOrderFragment.newInstance("shipped"));
        list.add(SaleOrderFragment.newInstance("done"));
        FramePagerAdapter adapter = new FramePagerAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);
        // A limit equal to the page count keeps all four fragments alive once created, so
        // switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(list.size());
    }

    private void setupTabs() {
        // Must follow setAdapter, since setupWithViewPager creates one tab per adapter page.
        tabLayout.setupWithViewPager(viewPager);
        String[] titles = getResources().getStringArray(R.array.sale_tab_title);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Titles are applied by index, so the sale_tab_title array needs at least as many
            // entries as there are tabs.
            tabLayout.getTabAt(i).setText(titles[i]);
        }
    }

    @Override
    protected void initView() {
        tabLayout = findViewById(R.id.sale_record_tab);
        viewPager = findViewById(R.id.sale_record_pager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_record);
    }

    @Override
    protected void initData() {
        setActionBarTitle("我的出售");
        setupViewPager();
        setupTabs();
    }

    @Override
    protected void initListeners() {

    }
}
