/*
 * Opens the category screen from the main screen's 分类 tab and checks where its items lead. tapItem
 * clicks an item's image and returns the intent it started; since that screen is not launched for
 * the test, each test builds the product list from that intent itself and checks which shoes it
 * shows.
 */
package com.qualeza.sindex.biz.brandNew.category;

import static com.qualeza.sindex.Screens.shown;
import static com.qualeza.sindex.Screens.tap;
import static com.qualeza.sindex.Screens.texts;
import static com.qualeza.sindex.Screens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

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

import java.util.List;

/** Categories: the brand grid first, the series tabs in sections, each item leading to its product list. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    private CategoryActvity category;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        FrameActivity frame = Screens.launchApp();
        tap(frame, "分类");
        category = Screens.next(frame, CategoryActvity.class);
        // Nike appearing means the brand grid has loaded before any test begins.
        waitForText(category, "Nike");
    }

    @After
    public void tearDown() {
        Screens.stopBackend();
    }

    @Test
    public void aBrandShownFirstListsThatBrandsShoes() {
        Intent intent = tapItem("Nike");
        // A brand item asks the list to search by type 2, with the brand's id passed as a string.
        assertEquals(2, intent.getIntExtra("searchType", 0));
        assertEquals("2", intent.getStringExtra("searchId"));

        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
        waitForText(list, "Air Force 1 '07 White");
        assertTrue(shown(list).contains("Air Max 90 Infrared"));
    }

    @Test
    public void aSeriesTabShowsHotAndBrandSectionsAndListsASeries() {
        tap(category, "篮球");
        // The tab's content appears asynchronously, so the test waits for its 热门 section before
        // reading it.
        waitForText(category, "热门");
        List<String> shown = shown(category);
        assertTrue(shown.contains("Jordan"));
        // Jordan is shown under this tab while Air Force 1 is not, so the grid holds only this
        // tab's sections.
        assertFalse(shown.contains("Air Force 1"));

        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, tapItem("Air Jordan 4")).setup().get();
        waitForText(list, "Air Jordan 4 Retro Bred");
        assertFalse(shown(list).contains("Air Jordan 1 Low Black Toe"));
    }

    /** Taps the image of the item with this name and returns the screen it starts. */
    private Intent tapItem(String name) {
        ViewGroup grid = category.findViewById(R.id.category_recycler);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            // An item counts only if it shows the name and has an image view, so a heading with
            // the same text is never clicked. Only rows the RecyclerView has laid out are
            // searched, and the result is null if the click started nothing.
            if (texts(item).contains(name) && item.findViewById(R.id.item_category_image) != null) {
                item.findViewById(R.id.item_category_image).performClick();
                return shadowOf(category).getNextStartedActivity();
            }
        }
        throw new AssertionError("no " + name);
    }
}
