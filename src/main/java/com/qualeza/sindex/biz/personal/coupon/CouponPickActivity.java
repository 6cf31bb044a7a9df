/*
 * Lets a calling screen pick one coupon from a list it passes in, and returns the choice as an
 * activity result. The "checkId" and "datas" extras are read before the list is built, and the
 * matching coupon is marked as checked. Tapping a coupon or the "not use" option finishes with
 * RESULT_OK and the couponId, amount and needAmount extras. The exchange button opens the exchange
 * screen. The list itself comes only from the intent extras.
 */
package com.qualeza.sindex.biz.personal.coupon;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.ViewStubCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateActivity;
import com.qualeza.sindex.model.personal.CouponBean;
import com.qualeza.sindex.view.decoration.LinearSpacingDecoration;

import java.util.List;

public class CouponPickActivity extends LoadingStateActivity {
    private ViewStubCompat stubView;
    private RecyclerView recyclerView;
    private int checkId;
    private List<CouponBean> coupons;

    @Override
    protected void initView() {
        stubView = findViewById(R.id.coupon_stub_not_use);
        recyclerView = findViewById(R.id.coupon_recycler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
    }

    @Override
    protected void initData() {
        setTitle("优惠券");
        // Must come before setupList, which reads checkId and coupons.
        readIntentData();
        setupNotUseOption();
        setupList();
    }

    private void readIntentData() {
        // If the extra is absent the default is 0, which is also the id that the "not use" option
        // returns.
        checkId = getIntent().getIntExtra("checkId", 0);
        coupons = getIntent().getParcelableArrayListExtra("datas");
    }

    // Choosing "not use" returns coupon id 0 with an empty amount
    @SuppressLint("RestrictedApi")
    private void setupNotUseOption() {
        // A stub can be inflated only once, so this setup runs once per activity.
        stubView.inflate().findViewById(R.id.stub_coupon_cb).setOnClickListener((v)->{
            returnResult(0, "", 0);
        });
    }

    private void setupList() {
        CouponAdapter adapter = new CouponAdapter();
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_LEFT);
        adapter.setSelectedId(checkId);
        adapter.setNewData(coupons);
        adapter.setOnItemClickListener((a, v, p)->{
            // Position p indexes the adapter's own data list, which holds the coupons set just
            // above.
            CouponBean coupon = adapter.getData().get(p);
            returnResult(coupon.id, coupon.amount, coupon.need_amount);
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new LinearSpacingDecoration(this, 10, true));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Extras are written as int, String and float. For example, the "not use" option produces
     * couponId 0, amount "" and needAmount 0f. The caller must read them back with the same keys
     * and types.
     */
    private void returnResult(int couponId, String couponText, float neededPrice) {
        Intent result = new Intent();
        result.putExtra("couponId", couponId);
        result.putExtra("amount", couponText);
        result.putExtra("needAmount", neededPrice);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.coupon_btn_exchange).setOnClickListener((v)->{
            startActivity(new Intent(this, CouponExchangeActivity.class));
        });
    }
}
