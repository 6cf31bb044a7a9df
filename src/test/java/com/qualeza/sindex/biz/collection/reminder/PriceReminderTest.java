/*
 * Checks price reminders. remind sets one from a product's detail screen. The list screen, reached
 * from the collection tab or built directly, shows each reminder with the shoe, its current price,
 * the target and the size. A swipe delete must still hold on a fresh screen. Reminders made
 * straight through the request build a list long enough to page, and a signed-out open sends the
 * user to sign in.
 */
package com.qualeza.sindex.biz.collection.reminder;

import static com.qualeza.sindex.Screens.dialog;
import static com.qualeza.sindex.Screens.frames;
import static com.qualeza.sindex.Screens.next;
import static com.qualeza.sindex.Screens.product;
import static com.qualeza.sindex.Screens.root;
import static com.qualeza.sindex.Screens.shown;
import static com.qualeza.sindex.Screens.snackbar;
import static com.qualeza.sindex.Screens.tap;
import static com.qualeza.sindex.Screens.toast;
import static com.qualeza.sindex.Screens.waitFor;
import static com.qualeza.sindex.Screens.waitForText;
import static com.qualeza.sindex.Screens.waitNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.brandNew.product.ProductDetailActivity;
import com.qualeza.sindex.biz.frame.FrameActivity;
import com.qualeza.sindex.biz.personal.user.LoginActivity;
import com.qualeza.sindex.net.api.notice.SizeNoticeRequest;
import com.qualeza.sindex.server.Backend;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Price reminders: set on a product, listed from the collection tab, deleted by a swipe; signed out, none. */
@RunWith(RobolectricTestRunner.class)
public class PriceReminderTest {

    private FrameActivity frame;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        frame = Screens.launchApp();
    }

    @After
    public void tearDown() {
        Screens.stopBackend();
    }

    @Test
    public void aReminderSetOnAProductIsListedUntilASwipeDeletesIt() {
        Screens.signIn(Screens.BUYER, Screens.BUYER_PASSWORD);
        // Product 1, size 42, with a target of 1500.
        remind("1", "42", "1500");
        ((TabLayout) frame.findViewById(R.id.mTabLayout)).getTabAt(2).select();
        frames(root(frame));
        tap(frame, "价格提醒");
        PriceReminderActivity reminders = next(frame, PriceReminderActivity.class);
        waitForText(reminders, "Air Jordan 1 High OG Chicago");
        // The row shows the current ¥1899 next to the 1500 target and the 42码 size.
        assertTrue(shown(reminders).containsAll(Arrays.asList("¥1899", "1500", "42码")));

        ((SwipeMenuRecyclerView) reminders.findViewById(R.id.price_reminder_recycler)).smoothOpenRightMenu(0);
        frames(root(reminders));
        tap(reminders, "删除");
        waitFor(() -> "已删除".equals(snackbar(reminders)));
        // With the only reminder deleted the list shows the empty text. A newly built screen shows
        // it too, so the delete did not stay on this screen only.
        assertTrue(shown(reminders).contains("暂无数据"));
        waitForText(Robolectric.buildActivity(PriceReminderActivity.class).setup().get(), "暂无数据");
    }

    @Test
    public void aListPastOnePageLoadsTheNextAndEnds() {
        Screens.signIn(Screens.BUYER, Screens.BUYER_PASSWORD);
        for (int i = 0; i < 11; i++) {
            // i / 5 picks the shoe for each run of five, and i % 5 + 1 picks the size. So i = 7
            // gives shoe 4 with size id 403, and i = 10 gives shoe 6 with 601. That makes 11
            // reminders, each with a target of 1000.
            String shoe = new String[] {"1", "4", "6"}[i / 5];
            Screens.call(new SizeNoticeRequest(shoe, Integer.parseInt(shoe) * 100 + i % 5 + 1, "1000"));
        }
        PriceReminderActivity reminders = Robolectric.buildActivity(PriceReminderActivity.class).setup().get();
        SwipeMenuRecyclerView list = reminders.findViewById(R.id.price_reminder_recycler);
        // Each try scrolls to the last row so the next page is asked for, and it stops once the
        // end-of-list text is shown.
        waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            frames(list);
            return Screens.texts(list).contains("没有更多数据了");
        });
        // 11 reminder rows plus the end footer make 12.
        assertEquals("11 reminders and the end of the list", 12, list.getAdapter().getItemCount());
    }

    @Test
    public void aSignedOutUserIsSentToSignIn() {
        PriceReminderActivity reminders = Robolectric.buildActivity(PriceReminderActivity.class).setup().get();
        // Not signed in, the screen starts sign-in and keeps showing the empty text.
        waitNext(reminders, LoginActivity.class);
        assertTrue(shown(reminders).contains("暂无数据"));
    }

    /** Sets a reminder for one size of a product through its detail screen's dialog. */
    private static void remind(String productId, String size, String price) {
        ProductDetailActivity detail = product(productId);
        // Waits for the detail to load, seen by one of its texts, before tapping the reminder
        // button.
        waitForText(detail, "555088-101");
        tap(detail, "提醒");
        tap(dialog(), size);
        ((EditText) dialog().findViewById(R.id.dialog_reminder_edit)).setText(price);
        tap(dialog(), "确定");
        // String.valueOf turns a missing toast into the text "null", so the wait keeps polling
        // instead of failing on null. Only the start of the toast is matched.
        waitFor(() -> String.valueOf(toast()).startsWith("设置成功"));
    }
}
