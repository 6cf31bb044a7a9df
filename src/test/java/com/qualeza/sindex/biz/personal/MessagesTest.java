package com.qualeza.sindex.biz.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.frame.FrameActivity;
import com.qualeza.sindex.biz.personal.coupon.CouponActivity;
import com.qualeza.sindex.biz.personal.message.MessagesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends PersonalCase {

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
        assertTrue(Screens.shown(messages).contains("刚刚"));

        ListView list = messages.findViewById(R.id.listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Screens.next(messages, CouponActivity.class);
    }

    @Test
    public void emptyListShowsTheIconThenARefreshShowsNewMessages() {
        MessagesActivity messages = MeTab.tap(frame, R.id.mImageMessage, MessagesActivity.class).get();
        View icon = messages.findViewById(R.id.empty_icon);
        Screens.waitFor(() -> icon.getVisibility() == View.VISIBLE);

        MeTab.exchangeCoupon(frame, "NEW50");
        SwipeRefreshLayout refresh = messages.findViewById(R.id.index_layout_refresh);
        MeTab.pull(refresh);
        Screens.waitFor(() -> !refresh.isRefreshing() && Screens.shown(messages).contains(COUPON_MESSAGE));
        assertEquals(View.GONE, icon.getVisibility());
    }
}
