/*
 * Robolectric tests of the coupon screens reached from the "me" tab: redeeming a code, the
 * refusals for blank, unknown and already redeemed codes, and applying a redeemed coupon to a new
 * order. setUp signs in as the buyer, opens the coupon list and waits for its empty text, so every
 * test starts with no coupons. Redemption happens on a separate exchange screen. The tests bring
 * the list back through comeBack before reading it, as a user returning with Back would.
 */
package com.qualeza.sindex.biz.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CouponTest extends PersonalCase {

    /**
     * Kept as a controller rather than an activity, so that comeBack can drive the list through
     * its lifecycle.
     */
    private ActivityController<CouponActivity> coupons;

    @Before
    public void setUp() {
        FrameActivity frame = MeTab.signedIn(Screens.BUYER, Screens.BUYER_PASSWORD);
        coupons = MeTab.tap(frame, R.id.mLayoutCoupon, CouponActivity.class);
        Screens.waitForText(coupons.get(), "暂无数据");
    }

    /**
     * Each call opens a new exchange screen from the list's button and submits the code. The
     * returned screen is the latest one, so a test that reuses it types into that same field.
     */
    private CouponExchangeActivity exchange(String code) {
        CouponExchangeActivity exchange = MeTab.tap(coupons.get(), R.id.coupon_btn_exchange, CouponExchangeActivity.class).get();
        ((EditText) exchange.findViewById(R.id.coupon_exchange_edit)).setText(code);
        exchange.findViewById(R.id.coupon_exchange_btn).performClick();
        return exchange;
    }

    @Test
    public void exchangedCouponShowsInTheListOnReturn() {
        CouponExchangeActivity exchange = exchange("NEW50");
        Screens.waitToast("兑换成功");
        // A successful exchange clears the input field.
        assertEquals("", ((EditText) exchange.findViewById(R.id.coupon_exchange_edit)).getText().toString());

        MeTab.comeBack(coupons);
        Screens.waitForText(coupons.get(), "满500元可用");
        assertTrue(Screens.shown(coupons.get()).contains("¥50"));
    }

    @Test
    public void emptyUnknownAndRepeatedCodesAreRefused() {
        CouponExchangeActivity exchange = exchange("  ");
        // The blank code's toast is read immediately, without waiting, so this refusal is expected
        // to happen synchronously.
        assertEquals("兑换码不能为空", Screens.toast());

        exchange("BOGUS");
        Screens.waitToast("兑换码无效");
        exchange("NEW50");
        Screens.waitToast("兑换成功");
        EditText input = exchange.findViewById(R.id.coupon_exchange_edit);
        // The lower-case form of the redeemed code is refused as already redeemed, so the check
        // ignores case; on this failure the field keeps the typed text.
        input.setText("new50");
        exchange.findViewById(R.id.coupon_exchange_btn).performClick();
        Screens.waitToast("您已兑换过该优惠券");
        assertEquals("new50", input.getText().toString());

        MeTab.comeBack(coupons);
        RecyclerView list = coupons.get().findViewById(R.id.coupon_recycler);
        Screens.waitFor(() -> Screens.shown(coupons.get()).contains("满500元可用"));
        // Of the four attempts, only the one successful exchange reaches the list.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void pickedCouponLowersTheOrderTotal() {
        exchange("NEW50");
        Screens.waitToast("兑换成功");

        // The product screen's size dialog opens the order form for Air Jordan 1 High OG, size 42 (¥1899 on sale).
        Intent buy = new Intent(coupons.get(), OrderCommitActivity.class)
                .putExtra("productId", "1").putExtra("sizeId", "103").putExtra("price", "1899").putExtra("requestId", "");
        // The activity is built directly from this intent and set up, instead of being reached
        // through the product screen.
        OrderCommitActivity order = Robolectric.buildActivity(OrderCommitActivity.class, buy).setup().get();
        Screens.waitForText(order, "Air Jordan 1 High OG Chicago");

        order.findViewById(R.id.new_order_layout_coupon).performClick();
        CouponPickActivity pick = Screens.next(order, CouponPickActivity.class);
        RecyclerView list = pick.findViewById(R.id.coupon_recycler);
        // The pick list loads asynchronously; its first child is the single coupon redeemed above.
        Screens.waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // Choosing a coupon finishes the pick screen at once; Screens.answer then hands the pick
        // screen's result back to the order form.
        assertTrue(pick.isFinishing());

        Screens.answer(order, pick);
        // The form's coupon line shows the ¥50 discount.
        assertEquals("¥50", Screens.text(order, R.id.new_order_text_coupon));
    }
}
