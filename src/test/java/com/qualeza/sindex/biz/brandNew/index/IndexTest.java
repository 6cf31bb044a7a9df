/*
 * Checks the home tab of the main screen against the local backend: paging the feed to its end,
 * showing earlier data while the backend is down, and where a shoe, a hot series and the tutorial
 * entry lead. Each test launches the app afresh and stops the backend afterwards.
 */
package com.qualeza.sindex.biz.brandNew.index;

import static com.qualeza.sindex.Screens.next;
import static com.qualeza.sindex.Screens.shown;
import static com.qualeza.sindex.Screens.tap;
import static com.qualeza.sindex.Screens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.WebActivity;
import com.qualeza.sindex.biz.brandNew.product.ProductDetailActivity;
import com.qualeza.sindex.biz.brandNew.product.ProductListActivity;
import com.qualeza.sindex.biz.frame.FrameActivity;
import com.qualeza.sindex.server.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The home tab: the stand-in's feed, its paging end and where its parts lead. */
@RunWith(RobolectricTestRunner.class)
public class IndexTest {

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
    public void scrollingTheFeedShowsEveryNewShoeThenTheEnd() {
        RecyclerView feed = frame.findViewById(R.id.index_recycler);
        ((AppBarLayout) frame.findViewById(R.id.index_appbar)).setExpanded(false, false);
        // Scrolling to the last item loads further pages until the end-of-data footer shows; the
        // count of 7 is read only after that.
        feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
        waitForText(frame, "没有更多数据了");

        List<String> shown = shown(frame);
        assertTrue(shown.contains("Air Jordan 1 High OG Chicago"));
        assertTrue(shown.contains("¥1799"));
        assertEquals(7, feed.getAdapter().getItemCount());
    }

    @Test
    public void theFeedSeenBeforeShowsFromTheCacheWhileTheServerIsDown() {
        // With the backend stopped, a new FrameActivity still shows a feed shoe, which can only
        // come from data kept by the launch in setUp.
        Backend.stop();
        FrameActivity again = Robolectric.buildActivity(FrameActivity.class).setup().get();
        waitForText(again, "Air Max 90 Infrared");
    }

    @Test
    public void aShoeOpensItsDetail() {
        tap(frame, "Air Max 90 Infrared");
        ProductDetailActivity detail = next(frame, ProductDetailActivity.class);
        // The detail is recognised by a style code that appears only once that product has loaded.
        waitForText(detail, "CT1685-100");
    }

    @Test
    public void aHotSeriesListsOnlyItsShoes() {
        RecyclerView series = frame.findViewById(R.id.index_series_recycler);
        // The first hot series is clicked by position; its list shows both Air Jordan 1 pairs but
        // not the Air Jordan 4.
        series.getChildAt(0).performClick();
        ProductListActivity list = next(frame, ProductListActivity.class);
        waitForText(list, "Air Jordan 1 Low Black Toe");

        List<String> shown = shown(list);
        assertTrue(shown.contains("Air Jordan 1 High OG Chicago"));
        assertFalse(shown.contains("Air Jordan 4 Retro Bred"));
    }

    @Test
    public void theTutorialOpensTheStandInsHowToPublishPage() {
        tap(frame, "如何正确发布出售\t· 手把手教你");
        WebActivity web = next(frame, WebActivity.class);
        WebView page = web.findViewById(R.id.mWebView);
        // Only the path is checked, since the host depends on where the backend runs.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/pages/how_to_publish"));
    }
}
