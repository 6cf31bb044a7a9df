/*
 * Shows a personal information list with four rows, and each row opens another screen. The basic
 * info row and the device row start PersonalInfoActivity and DeviceActivity directly. The
 * usage-process row and the contact row start WebActivity, passing a page title and a URL as the
 * "title" and "url" extras. onCreate sets the layout and initData sets the action bar title. Row
 * views come from findCachedViewById, which stores findViewById results in a map keyed by id.
 */
package com.qualeza.sindex.biz.personal.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateActivity;
import com.qualeza.sindex.biz.WebActivity;

import java.util.HashMap;

public final class InfoListActivity extends LoadingStateActivity {

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_info_list);
    }

    @Override
    protected void initData() {
        setActionBarTitle("个人信息清单");
    }

    @Override
    protected void initListeners() {
        findCachedViewById(R.id.mTextBasic).setOnClickListener(v -> startActivity(new Intent(this, PersonalInfoActivity.class)));

        // The type=index query is part of the requested page address. The "title" and "url" keys
        // are the same ones PrivacyActivity uses when it starts WebActivity.
        findCachedViewById(R.id.mTextProcess).setOnClickListener(v -> {
            Intent intent = new Intent(this, WebActivity.class)
                    .putExtra("title", "用户使用过程信息")
                    .putExtra("url", "https://www.app.example/static/userHistory.html?type=index");
            startActivity(intent);
        });

        findCachedViewById(R.id.mTextContact).setOnClickListener(v -> {
            Intent intent = new Intent(this, WebActivity.class)
                    .putExtra("title", "联系人信息")
                    .putExtra("url", "https://www.app.example/static/contactInfo.html");
            startActivity(intent);
        });

        findCachedViewById(R.id.mTextDevice).setOnClickListener(v -> startActivity(new Intent(this, DeviceActivity.class)));
    }

    private HashMap viewCache;

    /**
     * The map is created on the first call. When findViewById returns null, that null is stored,
     * but get cannot tell it apart from a missing entry, so the next call searches again.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

}
