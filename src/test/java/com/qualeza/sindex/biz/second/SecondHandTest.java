/*
 * Exercises the second-hand side of the app against the local Backend. The tests cover the second
 * tab's listing grid with its price sort and size filter, a shoe's offers screen, a fashion
 * brand's listings, and a listing's detail with its buy and share buttons. Each test starts the
 * backend, launches the app into the frame activity and stops the backend afterwards.
 * openSecondTab() selects the tab and waits until its grid has loaded and the pager has finished
 * moving. detail() waits for the next started listing detail to fill its wear description, so
 * assertions made after either helper read loaded screens. Each listing row gives three texts,
 * title, price and size, so list indexes come in steps of three.
 */
package com.qualeza.sindex.biz.second;

import static com.qualeza.sindex.Screens.dialog;
import static com.qualeza.sindex.Screens.product;
import static com.qualeza.sindex.Screens.root;
import static com.qualeza.sindex.Screens.shown;
import static com.qualeza.sindex.Screens.spinning;
import static com.qualeza.sindex.Screens.tap;
import static com.qualeza.sindex.Screens.text;
import static com.qualeza.sindex.Screens.toast;
import static com.qualeza.sindex.Screens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.brandNew.product.ProductDetailActivity;
import com.qualeza.sindex.biz.brandNew.product.ProductListActivity;
import com.qualeza.sindex.biz.frame.FrameActivity;
import com.qualeza.sindex.biz.order.second.SecondCommitActivity;
import com.qualeza.sindex.biz.personal.user.LoginActivity;
import com.qualeza.sindex.biz.second.product.SecondActivity;
import com.qualeza.sindex.biz.second.product.SecondDetailActivity;
import com.qualeza.sindex.biz.second.sale.SecondSaleActivity;
import com.qualeza.sindex.biz.second.tide.TideActivity;
import com.qualeza.sindex.model.user.User;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.server.Backend;
import com.qualeza.sindex.view.dialog.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Jobs 1-4: the second-hand tab, a shoe's offers, a fashion brand's listings and a listing's detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SecondHandTest {

    /**
     * The app's main activity from launchApp(); the tabs and their views are found through it.
     */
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

    /** The second tab, once its listing grid has loaded and the pager has settled on it. */
    private RecyclerView openSecondTab() {
        ((TabLayout) frame.findViewById(R.id.mTabLayout)).getTabAt(1).select();
        RecyclerView grid = frame.findViewById(R.id.second_hand_filter_recycler);
        // The tab counts as loaded only once its grid holds at least two items.
        Screens.waitFor(() -> grid.getAdapter().getItemCount() > 1);
        // Runs a second of main-looper time, then lets the pager compute its scroll twice, so its
        // move to the second tab completes and that tab's views are in place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager pager = frame.findViewById(R.id.mViewPager);
        pager.computeScroll();
        pager.computeScroll();
        return grid;
    }

    private static SecondDetailActivity detail(Activity from) {
        SecondDetailActivity detail = Screens.next(from, SecondDetailActivity.class);
        TextView desc = detail.findViewById(R.id.second_detail_text_wear_desc);
        Screens.waitFor(() -> desc.length() > 0);
        return detail;
    }

    @Test
    public void secondTabShowsListingsSortsByPriceFiltersBySizeAndOpensOne() {
        // OkHttp's dispatcher runs each network call as a task on this executor, so the task count
        // taken before and after the tab opens tells how many requests the tab made.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) NetClient.getClient().dispatcher().executorService();
        long before = requests.getTaskCount();
        RecyclerView grid = openSecondTab();
        Screens.waitFor(() -> Screens.all(grid, TextView.class).stream().anyMatch(t -> t.isShown() && "没有更多数据了".contentEquals(t.getText())));
        Screens.settle();
        // The two expected requests are one load for the tab and one for the second page, which
        // comes back empty.
        assertEquals("one home load, then the empty second page", 2, requests.getTaskCount() - before);
        assertEquals("five listings and the end of the list", 6, grid.getAdapter().getItemCount());
        List<String> shown = shown(frame);
        assertTrue(shown.containsAll(Arrays.asList("如何发布二手出售\t· 手把手教你", "热门", "Box Logo Tee", "¥399", "41码")));
        assertFalse("the spinner is gone once the tab has loaded", spinning(root(frame)));
        // Scrolled down, the top of the tab gives way to the whole list.
        ((AppBarLayout) frame.findViewById(R.id.second_appbar)).setExpanded(false, false);

        frame.findViewById(R.id.second_hand_layout_price).performClick();
        // Index 3 is the second listing's title, since each listing gives title, price and size;
        // the wait also needs the end-of-list row back.
        Screens.waitFor(() -> Screens.texts(grid).get(3).equals("Box Logo Hooded Sweatshirt") && Screens.texts(grid).contains("没有更多数据了"));
        // The price sort orders the five listings from highest to lowest: 1899, 1399, 1299, 499,
        // 399.
        assertEquals(Arrays.asList("Air Jordan 4 Retro Bred", "¥1899", "43码", "Box Logo Hooded Sweatshirt", "¥1399", "M码",
                "Air Jordan 1 High OG Chicago", "¥1299", "42码", "Box Logo Tee", "¥499", "L码", "Air Force 1 '07 White", "¥399", "41码", "没有更多数据了"),
                Screens.texts(grid));

        frame.findViewById(R.id.second_hand_layout_size).performClick();
        tap(dialog(), "41");
        // Fewer than ten texts means the list has shrunk from five listings to those of size 41.
        Screens.waitFor(() -> Screens.texts(grid).size() < 10);
        assertEquals(Arrays.asList("Air Force 1 '07 White", "¥399", "41码"), Screens.texts(grid).subList(0, 3));
        assertEquals("41", text(frame, R.id.second_hand_text_size));

        tap(grid, "Air Force 1 '07 White");
        // The detail shows the price, the size, a yes-or-no field and the wear description.
        assertTrue(shown(detail(frame)).containsAll(Arrays.asList("¥399", "41码", "否", "九成新，无原盒")));
    }

    @Test
    public void buckleListingShowsItsCodeWhichLinksToTheBuckleGuide() {
        tap(openSecondTab(), "Air Jordan 4 Retro Bred");
        SecondDetailActivity detail = detail(frame);
        assertTrue(shown(detail).contains("带扣编码：ZT20240168"));
        detail.findViewById(R.id.second_detail_card_buckle).performClick();
        // The buckle card opens a web page served by the backend.
        assertEquals(Backend.baseUrl() + "/pages/zip_tie", shadowOf(detail).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void secondTabLinksToThePublishingGuideAndABrandsShoes() {
        openSecondTab();
        frame.findViewById(R.id.second_hand_layout_tutorial).performClick();
        Intent guide = shadowOf(frame).getNextStartedActivity();
        assertEquals(Backend.baseUrl() + "/pages/how_to_publish", guide.getStringExtra("url"));
        ((RecyclerView) frame.findViewById(R.id.second_hand_brands_recycler)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The first brand in the brand row opens that brand's product list.
        ProductListActivity shoes = Screens.next(frame, ProductListActivity.class);
        waitForText(shoes, "Air Jordan 4 Retro Bred");
    }

    @Test
    public void shoeOffersFilterBySizeAndOpenTheListing() {
        ProductDetailActivity product = product("1");
        View related = product.findViewById(R.id.product_detail_text_related_second);
        // The related-offers link becomes visible only after the product has loaded.
        Screens.waitFor(() -> related.getVisibility() == View.VISIBLE);
        related.performClick();
        SecondActivity offers = Screens.next(product, SecondActivity.class);
        RecyclerView list = offers.findViewById(R.id.second_hand_recycler);
        Screens.waitFor(() -> Screens.texts(list).contains("¥1299"));

        offers.findViewById(R.id.second_hand_filter_layout_size).performClick();
        // The size choices open in a popup window; the same content view is tapped again below.
        View sizes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tap(sizes, "43");
        Screens.waitFor(() -> true);
        // Size 43 removes the 1299 offer, which is a size 42 listing.
        assertFalse(Screens.texts(list).contains("¥1299"));
        offers.findViewById(R.id.second_hand_filter_layout_size).performClick();
        tap(sizes, "42");
        Screens.waitFor(() -> true);
        // Size 42 leaves only that one offer.
        assertEquals(Arrays.asList("Air Jordan 1 High OG Chicago", "¥1299", "42码"), Screens.texts(list));

        tap(list, "¥1299");
        SecondDetailActivity detail = detail(offers);
        assertTrue(shown(detail).containsAll(Arrays.asList("555088-101", "是", "穿过两次，鞋底轻微磨损")));
        detail.findViewById(R.id.second_detail_layout_product).performClick();
        // The detail's product row leads back to product 1.
        assertEquals("1", Screens.next(detail, ProductDetailActivity.class).getIntent().getStringExtra("productId"));
    }

    @Test
    public void fashionBrandListsItsListingsAndOffersToSell() {
        // The seller signs in before the tab opens.
        Screens.signIn(Screens.SELLER, Screens.SELLER_PASSWORD);
        openSecondTab();
        RecyclerView brands = frame.findViewById(R.id.second_hand_tide_brand_recycler);
        // The second fashion brand in the row leads to that brand's listings.
        brands.findViewHolderForAdapterPosition(1).itemView.performClick();
        TideActivity tide = Screens.next(frame, TideActivity.class);
        RecyclerView grid = tide.findViewById(R.id.tide_recycler);
        Screens.waitFor(() -> Screens.texts(grid).contains("¥499"));
        assertTrue(shown(tide).containsAll(Arrays.asList("Box Logo Tee", "L码")));

        tap(grid, "¥499");
        List<String> shown = shown(detail(tide));
        assertTrue(shown.contains("洗过一次"));
        // A fashion item's detail shows no shoe code.
        assertFalse("no shoe code on a fashion item", shown.contains("FW20-T1"));

        tap(tide, "我要出售");
        SecondSaleActivity sale = Screens.next(tide, SecondSaleActivity.class);
        assertTrue(shown(sale).contains("潮品出售"));
    }

    @Test
    public void buyingAListingNeedsLoginAndRefusesTheSellersOwn() {
        // Signed out locally, so the buy button must ask the user to log in.
        User.logout();
        openSecondTab();
        RecyclerView recommended = frame.findViewById(R.id.second_hand_shoe_recycler);
        tap(recommended, "Air Jordan 1 High OG Chicago");
        SecondDetailActivity detail = detail(frame);
        View buy = detail.findViewById(R.id.second_detail_btn_buy);
        buy.performClick();
        // Confirming the dialog leads to the login screen.
        tap(dialog(), "好的");
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        Screens.signIn(Screens.BUYER, Screens.BUYER_PASSWORD);
        buy.performClick();
        // Signed in as the buyer, the same button opens the order screen for listing request 1008.
        assertEquals("1008", Screens.next(detail, SecondCommitActivity.class).getIntent().getStringExtra("requestId"));

        Screens.signIn(Screens.SELLER, Screens.SELLER_PASSWORD);
        // The same listing, rebuilt for the seller who posted it; its buy button now only shows a
        // toast and starts nothing.
        SecondDetailActivity own = Robolectric.buildActivity(SecondDetailActivity.class, detail.getIntent()).setup().get();
        Screens.waitFor(() -> ((TextView) own.findViewById(R.id.second_detail_text_wear_desc)).length() > 0);
        own.findViewById(R.id.second_detail_btn_buy).performClick();
        assertEquals("不能购买自己发布的商品", toast());
        assertEquals(null, shadowOf(own).getNextStartedActivity());

        own.findViewById(R.id.base_actionbar_right).performClick();
        // The action bar's right button opens the share dialog.
        assertTrue(Screens.latestDialog() instanceof ShareDialog);
    }
}
