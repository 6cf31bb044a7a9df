package com.qualeza.sindex.biz.collection;

import static com.qualeza.sindex.Screens.root;
import static com.qualeza.sindex.Screens.texts;
import static com.qualeza.sindex.Screens.waitFor;
import static com.qualeza.sindex.biz.Taps.frames;
import static com.qualeza.sindex.biz.Taps.signOut;
import static com.qualeza.sindex.biz.Taps.snackbar;
import static com.qualeza.sindex.biz.Taps.spinning;
import static com.qualeza.sindex.biz.Taps.tap;
import static com.qualeza.sindex.biz.Taps.toast;
import static com.qualeza.sindex.biz.Taps.waitForText;
import static com.qualeza.sindex.biz.Taps.waitNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.brandNew.product.ProductDetailActivity;
import com.qualeza.sindex.biz.frame.FrameActivity;
import com.qualeza.sindex.biz.personal.user.LoginActivity;
import com.qualeza.sindex.server.Backend;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The collection tab: sizes collected on a product's detail, swipe to delete, and a signed-out or failed load. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

    private FrameActivity frame;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        signOut();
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
        assertEquals(1, Collections.frequency(texts(root(frame)), "Air Force 1 '07 White"));

        SwipeMenuRecyclerView list = frame.findViewById(R.id.collection_recycler);
        list.smoothOpenRightMenu(0);
        frames(root(frame));
        tap(frame, "删除");
        waitFor(() -> "已取消收藏".equals(snackbar(frame)));
        assertFalse(texts(root(frame)).contains("Air Force 1 '07 White"));
        assertFalse(spinning(root(frame)));

        openTab();
        SwipeRefreshLayout reload = frame.findViewById(R.id.collection_refresh);
        waitFor(() -> !reload.isRefreshing());
        assertTrue(texts(root(frame)).contains("42码"));
        assertFalse(texts(root(frame)).contains("Air Force 1 '07 White"));
    }

    @Test
    public void aSignedOutUserIsSentToSignIn() {
        openTab();
        waitNext(frame, LoginActivity.class);
        assertTrue(texts(root(frame)).contains("暂无数据"));
    }

    /** Switches to the collection tab, from the home tab when it shows already, as a reload. */
    private void openTab() {
        TabLayout tabs = frame.findViewById(R.id.mTabLayout);
        tabs.getTabAt(0).select();
        tabs.getTabAt(2).select();
        frames(root(frame));
    }

    /** Collects one size of a product through its detail screen's drawer. */
    private static void collect(String productId, String price) {
        ShadowToast.reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("productId", productId);
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        waitForText(detail, "提醒");
        detail.findViewById(R.id.product_detail_image_collection).performClick();
        frames(root(detail));
        waitForText(detail, price);
        tap(detail, price);
        tap(detail, "确定");
        waitFor(() -> "收藏成功".equals(toast()));
    }
}
