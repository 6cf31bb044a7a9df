/*
 * Shows privacy settings with two rows. The personalized recommendation row opens a web page in
 * WebActivity through the "title" and "url" extras. The personal info row opens
 * PersonalInfoActivity. Views are fetched through a lazily filled per-id cache.
 */
package com.qualeza.sindex.biz.personal.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateActivity;
import com.qualeza.sindex.biz.WebActivity;

import java.util.HashMap;

public final class PrivacyActivity extends LoadingStateActivity {

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_activity_privacy);
    }

    @Override
    protected void initData() {
        setActionBarTitle("隐私设置");
    }

    @Override
    protected void initListeners() {
        // Same extra keys as InfoListActivity, so WebActivity receives the page the same way from
        // both screens.
        findCachedViewById(R.id.mTextCustomize).setOnClickListener(v -> {
            Intent intent = new Intent(this, WebActivity.class)
                    .putExtra("title", "个性化内容与推荐")
                    .putExtra("url", "https://www.app.example/static/personalRecommend.html");
            startActivity(intent);
        });

        findCachedViewById(R.id.mTextPersonal).setOnClickListener(v -> startActivity(new Intent(this, PersonalInfoActivity.class)));
    }

    private HashMap viewCache;

    /**
     * Memoizes findViewById for each id. A null result is stored, but it is looked up again on the
     * next call because get returns null for it.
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
