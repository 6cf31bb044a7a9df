/*
 * Robolectric tests of the message list opened from the me tab's message icon. setUp signs in as
 * the buyer and shows the me tab. Tests add messages by redeeming a coupon through the UI, open
 * the list with MeTab.tap, and tap rows either through a child view or by position with open. Each
 * message kind is checked by the screen its row starts and the extra it carries, or by the toast
 * it shows when it opens nothing.
 */
package com.qualeza.sindex.biz.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.WebActivity;
import com.qualeza.sindex.biz.brandNew.product.ProductDetailActivity;
import com.qualeza.sindex.biz.frame.FrameActivity;
import com.qualeza.sindex.biz.order.detail.OrderDetailActivity;
import com.qualeza.sindex.biz.personal.coupon.CouponActivity;
import com.qualeza.sindex.biz.personal.message.MessagesActivity;
import com.qualeza.sindex.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends PersonalCase {

    /**
     * Text of the message that a redeemed ¥50 coupon produces; two tests wait for it.
     */
    private static final String COUPON_MESSAGE = "您获得一张 ¥50 优惠券";
    private FrameActivity frame;

    @Before
    public void setUp() {
        frame = MeTab.signedIn(Screens.BUYER, Screens.BUYER_PASSWORD);
    }

    @Test
    public void couponMessageShowsAndOpensTheCoupons() {
        MeTab.exchangeCoupon(frame, "NEW50");
        MessagesActivity messages = MeTab.tap(frame, R.id.mImageMessage, MessagesActivity.class).get();
        Screens.waitForText(messages, COUPON_MESSAGE);
        // A message created a moment ago is dated with the relative just-now label.
        assertTrue(Screens.shown(messages).contains("刚刚"));

        ListView list = messages.findViewById(R.id.listview);
        // Row 0 is the coupon message, the only and newest one.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Screens.next(messages, CouponActivity.class);
    }

    /** Taps the message in this row and returns the screen it opens. */
    private static Intent open(MessagesActivity messages, int row, Class<? extends Activity> type) {
        ((ListView) messages.findViewById(R.id.listview)).performItemClick(null, row, 0);
        // Returns only the started intent; the target screen is never built.
        return Screens.started(messages, type);
    }

    @Test
    public void eachKindOfMessageOpensItsScreenOrShowsItsText() {
        MessagesActivity messages = MeTab.tap(frame, R.id.mImageMessage, MessagesActivity.class).get();
        Screens.waitForText(messages, "您购买的 Air Max 90 Infrared 鉴定发现细节问题，请确认是否接受");
        // Newest first: the order, the sale request it came from, a notice, a shoe, a page, the privacy policy.
        assertEquals(901, open(messages, 0, OrderDetailActivity.class).getIntExtra("orderId", 0));
        assertEquals(901, open(messages, 1, OrderDetailActivity.class).getIntExtra("orderId", 0));
        ((ListView) messages.findViewById(R.id.listview)).performItemClick(null, 2, 0);
        // The notice row opens no screen and shows its text as a toast instead.
        assertEquals("平台将于本周日凌晨维护两小时", Screens.toast());
        assertEquals("1", open(messages, 3, ProductDetailActivity.class).getStringExtra("productId"));
        // The page message's link is resolved against the backend's base url.
        assertEquals(Backend.baseUrl() + "/pages/how_to_publish", open(messages, 4, WebActivity.class).getStringExtra("url"));
        assertEquals("隐私政策", open(messages, 5, WebActivity.class).getStringExtra("title"));
    }

    @Test
    public void emptyListShowsTheIconThenARefreshShowsNewMessages() {
        // Switching to the seller, whose list starts empty, as the wait for the empty icon
        // requires.
        Screens.signIn(Screens.SELLER, Screens.SELLER_PASSWORD);
        MessagesActivity messages = MeTab.tap(frame, R.id.mImageMessage, MessagesActivity.class).get();
        View icon = messages.findViewById(R.id.empty_icon);
        Screens.waitFor(() -> icon.getVisibility() == View.VISIBLE);

        // The coupon is redeemed while the list is open, so its message can only appear through
        // the pull.
        MeTab.exchangeCoupon(frame, "NEW50");
        SwipeRefreshLayout refresh = messages.findViewById(R.id.index_layout_refresh);
        MeTab.pull(refresh);
        Screens.waitFor(() -> !refresh.isRefreshing() && Screens.shown(messages).contains(COUPON_MESSAGE));
        // The empty icon hides once the list has a row.
        assertEquals(View.GONE, icon.getVisibility());
    }
}
