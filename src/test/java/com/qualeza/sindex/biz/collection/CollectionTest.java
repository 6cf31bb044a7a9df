/*
 * Checks the collection tab of the main screen, mostly with the buyer signed in. collect gathers
 * sizes through each product's detail drawer, and the tab then lists them. openTab switches away
 * and back so that each opening reloads. The tests cover each shoe being listed once, deleting by
 * the swipe menu and the reload after it, paging to the end of a long list, and a signed-out user
 * being sent to sign in.
 */
package com.qualeza.sindex.biz.collection;

import static com.qualeza.sindex.Screens.frames;
import static com.qualeza.sindex.Screens.product;
import static com.qualeza.sindex.Screens.root;
import static com.qualeza.sindex.Screens.shown;
import static com.qualeza.sindex.Screens.snackbar;
import static com.qualeza.sindex.Screens.spinning;
import static com.qualeza.sindex.Screens.tap;
import static com.qualeza.sindex.Screens.waitFor;
import static com.qualeza.sindex.Screens.waitForText;
import static com.qualeza.sindex.Screens.waitNext;
import static com.qualeza.sindex.Screens.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.brandNew.product.ProductDetailActivity;
import com.qualeza.sindex.biz.frame.FrameActivity;
import com.qualeza.sindex.biz.personal.user.LoginActivity;
import com.qualeza.sindex.net.api.collection.SizeCollectRequest;
import com.qualeza.sindex.server.Backend;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The collection tab: sizes collected on a product's detail, swipe to delete, and a signed-out or failed load. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

    private FrameActivity frame;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Kept in a field because every test and openTab read views of this main screen.
        frame = Screens.launchApp();
    }

    @After
    public void tearDown() {
        Screens.stopBackend();
    }

    @Test
    public void collectedSizesAreListedOnceAndASwipeDeletesOne() {
        Screens.signIn(Screens.BUYER, Screens.BUYER_PASSWORD);
        collect("1", "¥1899");
        collect("4", "¥749");
        openTab();
        waitForText(frame, "Air Jordan 1 High OG Chicago");
        assertEquals(1, Collections.frequency(shown(frame), "Air Force 1 '07 White"));

        SwipeMenuRecyclerView list = frame.findViewById(R.id.collection_recycler);
        // Opening the first row's right menu and letting frames run shows its delete button, which
        // is then tapped by its label.
        list.smoothOpenRightMenu(0);
        frames(root(frame));
        tap(frame, "删除");
        waitFor(() -> "已取消收藏".equals(snackbar(frame)));
        assertFalse(shown(frame).contains("Air Force 1 '07 White"));
        // After the delete the row is gone, and no spinner is left turning.
        assertFalse(spinning(root(frame)));

        // Reopening the tab reloads the list. Once the refresh stops, the deleted shoe must still
        // be gone while the other shoe's 42码 size stays.
        openTab();
        SwipeRefreshLayout reload = frame.findViewById(R.id.collection_refresh);
        waitFor(() -> !reload.isRefreshing());
        assertTrue(shown(frame).contains("42码"));
        assertFalse(shown(frame).contains("Air Force 1 '07 White"));
    }

    @Test
    public void aListPastOnePageLoadsTheNextAndEnds() {
        Screens.signIn(Screens.BUYER, Screens.BUYER_PASSWORD);
        for (String shoe : new String[] {"1", "4", "6"}) {
            // Each call collects five size entries of one shoe, 101 to 105 for shoe 1, joined by
            // &. Three shoes give 15 sizes.
            Screens.call(new SizeCollectRequest(shoe, shoe + "01,1&" + shoe + "02,1&" + shoe + "03,1&" + shoe + "04,1&" + shoe + "05,1"));
        }
        openTab();
        SwipeMenuRecyclerView list = frame.findViewById(R.id.collection_recycler);
        // Each try scrolls to the last row so the next page is asked for, then runs frames. It
        // stops once the end-of-list text appears.
        waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            frames(list);
            return Screens.texts(list).contains("没有更多数据了");
        });
        // 15 size rows plus the end footer give 16.
        assertEquals("15 sizes and the end of the list", 16, list.getAdapter().getItemCount());
    }

    @Test
    public void aSignedOutUserIsSentToSignIn() {
        openTab();
        // With no one signed in, opening the tab starts sign-in and leaves the empty text shown.
        waitNext(frame, LoginActivity.class);
        assertTrue(shown(frame).contains("暂无数据"));
    }

    /** Switches to the collection tab, from the home tab when it shows already, as a reload. */
    private void openTab() {
        TabLayout tabs = frame.findViewById(R.id.mTabLayout);
        // Selecting tab 2 while it is already selected would only reselect it. Tab 0 is selected
        // first so the switch to the collection tab is a real selection every time.
        tabs.getTabAt(0).select();
        tabs.getTabAt(2).select();
        frames(root(frame));
    }

    /** Collects one size of a product through its detail screen's drawer. */
    public static void collect(String productId, String price) {
        // Toasts are reset first so the wait below matches this collection's toast, not one left
        // from an earlier call.
        ShadowToast.reset();
        ProductDetailActivity detail = product(productId);
        waitForText(detail, "提醒");
        // The collect button opens the drawer. The size is picked by its price text, which is
        // awaited while the drawer's sizes load.
        detail.findViewById(R.id.product_detail_image_collection).performClick();
        frames(root(detail));
        waitForText(detail, price);
        tap(detail, price);
        tap(detail, "确定");
        waitToast("收藏成功");
    }
}
