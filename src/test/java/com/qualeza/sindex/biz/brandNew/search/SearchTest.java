/*
 * Checks the search screen, opened from the main screen's search entry once its hot keywords have
 * loaded. A hot keyword opens a product list while the search stays open. A typed keyword opens
 * one and closes the search. Typed keywords are kept as history that later search screens show
 * until it is cleared.
 */
package com.qualeza.sindex.biz.brandNew.search;

import static com.qualeza.sindex.Screens.next;
import static com.qualeza.sindex.Screens.tap;
import static com.qualeza.sindex.Screens.texts;
import static com.qualeza.sindex.Screens.toast;
import static com.qualeza.sindex.Screens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.brandNew.product.ProductListActivity;
import com.qualeza.sindex.biz.frame.FrameActivity;
import com.qualeza.sindex.server.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Search: hot keywords from the stand-in, typed keywords, and the history kept on the device. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private SearchActivity search;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        FrameActivity frame = Screens.launchApp();
        tap(frame, "搜索商品");
        search = next(frame, SearchActivity.class);
        // Waiting for a hot keyword means every test starts with the keyword list loaded.
        waitForText(search, "Ultra Boost");
    }

    @After
    public void tearDown() {
        Screens.stopBackend();
    }

    @Test
    public void aHotKeywordListsItsShoesAndTheSearchStays() {
        tap(search, "Ultra Boost");
        ProductListActivity list = next(search, ProductListActivity.class);
        waitForText(list, "Ultra Boost 4.0 Core Black");
        // Unlike a typed search, a hot keyword leaves the search screen open behind the list.
        assertFalse(search.isFinishing());
    }

    @Test
    public void anEmptyKeywordIsRefused() {
        ((EditText) search.findViewById(R.id.search_input)).setText("   ");
        // Spaces alone count as empty, so the toast shows and no activity is started.
        search.findViewById(R.id.search_btn).performClick();
        assertEquals("搜索关键词不能为空", toast());
        assertEquals(null, shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void aTypedKeywordIsRememberedAsTypedUntilCleared() {
        ((EditText) search.findViewById(R.id.search_input)).setText(" Air Force 1 '07 ");
        // The keyword, padded with spaces, still finds the shoe, and the search screen closes
        // itself.
        search.findViewById(R.id.search_btn).performClick();
        assertTrue(search.isFinishing());
        waitForText(next(search, ProductListActivity.class), "Air Force 1 '07 White");

        // A freshly built search screen shows the kept keyword as history, and tapping it runs the
        // same search.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        tap(again, "Air Force 1 '07");
        waitForText(next(again, ProductListActivity.class), "Air Force 1 '07 White");

        again.findViewById(R.id.search_text_clear).performClick();
        // After clearing, yet another new screen reads an empty history, so the clear was stored
        // and not only shown.
        SearchActivity cleared = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(Collections.emptyList(), texts(cleared.findViewById(R.id.search_history_recycler)));
    }
}
