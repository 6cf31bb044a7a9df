/*
 * Shows the user's coupons in a paged list and reloads it from the first page each time the screen
 * returns to the foreground. loadCoupons sends a CouponListRequest for the current page. A
 * first-page response replaces the adapter's data, and a later page either appends or ends
 * load-more. The page counter is shared between the resume reload and the adapter's load-more
 * callback. The exchange button opens CouponExchangeActivity.
 */
package com.qualeza.sindex.biz.personal.coupon;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateActivity;
import com.qualeza.sindex.model.personal.CouponBean;
import com.qualeza.sindex.net.CachePolicy;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.account.coupon.CouponListRequest;
import com.qualeza.sindex.view.decoration.LinearSpacingDecoration;

import java.util.List;

public class CouponActivity extends LoadingStateActivity {
    private RecyclerView recyclerView;
    /**
     * Next page to request. It is reset to 1 in onResume and advanced after each successful
     * response, except an empty later page.
     */
    private int page = 1;
    private CouponAdapter adapter;

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.coupon_recycler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 each time the screen comes back to the foreground.
        page = 1;
        loadCoupons();
    }

    @Override
    protected void initData() {
        setTitle("优惠券");

        setupList();
    }

    private void setupList() {
        adapter = new CouponAdapter();
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_LEFT);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new LinearSpacingDecoration(this, 10, true));
        recyclerView.setAdapter(adapter);
        // Scrolling to the end calls loadCoupons with the current value of page, so page must
        // already hold the next page number.
        adapter.setOnLoadMoreListener(this::loadCoupons, recyclerView);
        adapter.setEmptyView(R.layout.free_app_empty_layout, recyclerView);
    }

    /**
     * Needs adapter from setupList. Example: the first load on page 1 leaves page at 2. A later
     * load-more that returns an empty list calls loadMoreEnd and returns, so page stays at 2.
     */
    private void loadCoupons() {
        NetClient.request((resultCode, response, from) -> {
            if (resultCode == ResultCode.SUCCESS && response.success) {
                List<CouponBean> bean = response.parseBody(CouponListRequest.class);
                if (page == 1) {
                    adapter.setNewData(bean);
                    // If the first page does not fill the screen, load-more is switched off, so
                    // the list does not ask for more right away.
                    adapter.disableLoadMoreIfNotFullPage();
                } else {
                    if (bean.isEmpty()) {
                        adapter.loadMoreEnd();
                        return;
                    }
                    adapter.addData(bean);
                    adapter.loadMoreComplete();
                }
                // Runs for any successful first page, even an empty one, so the next load-more
                // asks for page 2.
                page += 1;
            } else {
                // A failure leaves page unchanged, so a retried load-more asks for the same page.
                // This branch also runs when the first-page request fails.
                adapter.loadMoreFail();
            }
        }, CachePolicy.ONLY_NET, new CouponListRequest(page));
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.coupon_btn_exchange).setOnClickListener((v)->{
            startActivity(new Intent(this, CouponExchangeActivity.class));
        });
    }
}
