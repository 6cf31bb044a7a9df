package com.qualeza.sindex.biz.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.frame.FrameActivity;
import com.qualeza.sindex.biz.order.OrderCommitActivity;
import com.qualeza.sindex.biz.personal.coupon.CouponActivity;
import com.qualeza.sindex.biz.personal.coupon.CouponExchangeActivity;
import com.qualeza.sindex.biz.personal.coupon.CouponPickActivity;
import com.qualeza.sindex.server.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    private ActivityController<CouponActivity> coupons;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        FrameActivity frame = MeTab.signedIn(Screens.BUYER, Screens.BUYER_PASSWORD);
        coupons = MeTab.tap(frame, R.id.mLayoutCoupon, CouponActivity.class);
        MeTab.waitShows(coupons.get(), "暂无数据");
    }

    @After
    public void tearDown() {
        Screens.stopBackend();
    }

    private CouponExchangeActivity exchange(String code) {
        CouponExchangeActivity exchange = MeTab.tap(coupons.get(), R.id.coupon_btn_exchange, CouponExchangeActivity.class).get();
        ((EditText) exchange.findViewById(R.id.coupon_exchange_edit)).setText(code);
        exchange.findViewById(R.id.coupon_exchange_btn).performClick();
        return exchange;
    }

    @Test
    public void exchangedCouponShowsInTheListOnReturn() {
        CouponExchangeActivity exchange = exchange("NEW50");
        MeTab.waitToast("兑换成功");
        assertEquals("", ((EditText) exchange.findViewById(R.id.coupon_exchange_edit)).getText().toString());

        MeTab.comeBack(coupons);
        MeTab.waitShows(coupons.get(), "满500元可用");
        assertTrue(MeTab.shows(coupons.get(), "¥50"));
    }

    @Test
    public void emptyUnknownAndRepeatedCodesAreRefused() {
        CouponExchangeActivity exchange = exchange("  ");
        assertEquals("兑换码不能为空", ShadowToast.getTextOfLatestToast());

        exchange("BOGUS");
        MeTab.waitToast("兑换码无效");
        exchange("NEW50");
        MeTab.waitToast("兑换成功");
        EditText input = exchange.findViewById(R.id.coupon_exchange_edit);
        input.setText("new50");
        exchange.findViewById(R.id.coupon_exchange_btn).performClick();
        MeTab.waitToast("您已兑换过该优惠券");
        assertEquals("new50", input.getText().toString());

        MeTab.comeBack(coupons);
        RecyclerView list = coupons.get().findViewById(R.id.coupon_recycler);
        Screens.waitFor(() -> MeTab.shows(coupons.get(), "满500元可用"));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void pickedCouponLowersTheOrderTotal() {
        exchange("NEW50");
        MeTab.waitToast("兑换成功");

        // The product screen's size dialog opens the order form for Air Jordan 1 High OG, size 42 (¥1899 on sale).
        Intent buy = new Intent(coupons.get(), OrderCommitActivity.class)
                .putExtra("productId", "1").putExtra("sizeId", "103").putExtra("price", "1899").putExtra("requestId", "");
        OrderCommitActivity order = Robolectric.buildActivity(OrderCommitActivity.class, buy).setup().get();
        MeTab.waitShows(order, "Air Jordan 1 High OG Chicago");

        order.findViewById(R.id.new_order_layout_coupon).performClick();
        Intent pickIntent = shadowOf(order).peekNextStartedActivityForResult().intent;
        CouponPickActivity pick = MeTab.start(order, CouponPickActivity.class).get();
        RecyclerView list = pick.findViewById(R.id.coupon_recycler);
        Screens.waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        assertTrue(pick.isFinishing());

        shadowOf(order).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertEquals("¥50", ((android.widget.TextView) order.findViewById(R.id.new_order_text_coupon)).getText().toString());
    }
}
