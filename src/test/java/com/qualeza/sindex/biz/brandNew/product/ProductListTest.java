/*
 * Opens the product list for a search keyword against the local backend and checks its price
 * sorting, the ad above the list, and the empty view. A tall screen configuration lets all three
 * rows lay out at once; open builds the list straight from a searchText extra, and names reads the
 * shoe names in the order the list shows them.
 */
package com.qualeza.sindex.biz.brandNew.product;

import static com.qualeza.sindex.Screens.tap;
import static com.qualeza.sindex.Screens.texts;
import static com.qualeza.sindex.Screens.waitFor;
import static com.qualeza.sindex.Screens.waitForText;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.server.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.stream.Collectors;

/** The product list of a keyword: sorting by price both ways and back, its ad, and a keyword without shoes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ProductListTest {

    /**
     * The three Air Jordan shoes the keyword finds, in the list's default order.
     */
    private static final String HIGH = "Air Jordan 1 High OG Chicago", LOW = "Air Jordan 1 Low Black Toe",
            AJ4 = "Air Jordan 4 Retro Bred";

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Screens.launchApp();
    }

    @After
    public void tearDown() {
        Screens.stopBackend();
    }

    @Test
    public void priceSortsUpThenDownAndTheDefaultRestoresTheOrder() {
        ProductListActivity list = open("Air Jordan");
        waitFor(() -> names(list).equals(asList(HIGH, LOW, AJ4)));
        // The first tap on 价格 sorts ascending, the second descending, and 综合 restores the default
        // order; each step is awaited as the list updates asynchronously.
        tap(list, "价格");
        waitFor(() -> names(list).equals(asList(LOW, HIGH, AJ4)));
        tap(list, "价格");
        waitFor(() -> names(list).equals(asList(AJ4, HIGH, LOW)));
        tap(list, "综合");
        waitFor(() -> names(list).equals(asList(HIGH, LOW, AJ4)));
    }

    @Test
    public void theAdOverTheListOpensItsPage() {
        ProductListActivity list = open("Air Jordan");
        View ad = list.findViewById(R.id.search_result_image_ad);
        // The ad becomes visible only after loading, so the test waits before clicking it.
        waitFor(() -> ad.getVisibility() == View.VISIBLE);
        ad.performClick();
        assertEquals(Backend.baseUrl() + "/pages/how_to_publish", shadowOf(list).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void aKeywordWithoutShoesShowsTheEmptyView() {
        // A keyword matching no shoe shows 暂无数据.
        waitForText(open("Yeezy"), "暂无数据");
    }

    private static ProductListActivity open(String keyword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class).putExtra("searchText", keyword);
        return Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
    }

    private static List<String> names(ProductListActivity list) {
        // Keeps only texts starting with Air, dropping prices and other labels, so the result is
        // the shoe names in display order.
        return texts(list.findViewById(R.id.search_result_recycler)).stream().filter(t -> t.startsWith("Air")).collect(Collectors.toList());
    }
}
