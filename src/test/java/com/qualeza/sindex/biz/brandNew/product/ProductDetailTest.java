/*
 * Exercises one product's detail screen against the local backend: its sections, the deal history
 * with paging and retry, the image viewer, sign-in prompts for a signed-out user, collected sizes,
 * price reminders, and the buy and sell flows. Most tests open product 1 through open, which waits
 * for its name, then tap texts and follow the intents the screen starts; drawerChecks reads the
 * collect checkboxes of the size drawer so two tests can compare them with sizes collected
 * earlier.
 */
package com.qualeza.sindex.biz.brandNew.product;

import static com.qualeza.sindex.Screens.dialog;
import static com.qualeza.sindex.Screens.next;
import static com.qualeza.sindex.Screens.product;
import static com.qualeza.sindex.Screens.scrollTo;
import static com.qualeza.sindex.Screens.shown;
import static com.qualeza.sindex.Screens.tap;
import static com.qualeza.sindex.Screens.texts;
import static com.qualeza.sindex.Screens.toast;
import static com.qualeza.sindex.Screens.waitFor;
import static com.qualeza.sindex.Screens.waitForText;
import static com.qualeza.sindex.Screens.waitToast;
import static com.qualeza.sindex.biz.collection.CollectionTest.collect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jude.rollviewpager.RollPagerView;
import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.WebActivity;
import com.qualeza.sindex.biz.brandNew.sale.SaleActivity;
import com.qualeza.sindex.biz.order.OrderCommitActivity;
import com.qualeza.sindex.biz.personal.user.LoginActivity;
import com.qualeza.sindex.biz.second.sale.SecondSaleActivity;
import com.qualeza.sindex.net.ApiHost;
import com.qualeza.sindex.net.api.collection.SizeCollectRequest;
import com.qualeza.sindex.photoBrower.ImageViewerActivity;
import com.qualeza.sindex.server.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** A product's detail and what it leads to: deals, related lists, images, collecting, reminders, buying and selling. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

    /**
     * Name of product 1; open waits for it, so open suits only that product.
     */
    private static final String NAME = "Air Jordan 1 High OG Chicago";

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
    public void showsPriceDealsRelatedShoesAndSecondHandPairs() {
        ProductDetailActivity detail = open("1");
        assertTrue(shown(detail).containsAll(Arrays.asList("¥1799", "555088-101")));
        // Lower sections are scrolled into view before their texts are checked.
        scrollTo(detail.findViewById(R.id.product_detail_recently_buy));
        assertTrue(shown(detail).contains("最近成交（12）"));
        scrollTo(detail.findViewById(R.id.product_detail_recommend_recycler));
        assertTrue(shown(detail).contains("Air Jordan 1 Low Black Toe"));
        scrollTo(detail.findViewById(R.id.product_detail_second_recycler));
        List<String> shown = shown(detail);
        assertTrue(shown.contains("相关二手"));
        assertTrue(shown.contains("42码"));
    }

    @Test
    public void anUnknownProductSaysSoAndStays() {
        // Product 999 is unknown to the backend, so open is not used here: it would wait for a
        // name that never comes.
        ProductDetailActivity detail = product("999");
        waitToast("商品不存在");
        // The screen reports the error with a toast and stays open.
        assertFalse(detail.isFinishing());
    }

    @Test
    public void allDealsAndTheRelatedSeriesOpenTheirLists() {
        ProductDetailActivity detail = open("1");
        tap(detail, "全部");
        RecentlyBuyActivity deals = next(detail, RecentlyBuyActivity.class);
        waitForText(deals, "41");
        assertTrue(shown(deals).containsAll(Arrays.asList("42", "43")));
        RecyclerView rows = deals.findViewById(R.id.recently_buy_recycler);
        // Each poll scrolls to the end again so the next page loads, until the adapter holds all
        // 12 deals counted on the detail screen.
        waitFor(() -> {
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            return ((RecentlyAdapter) rows.getAdapter()).getData().size() == 12;
        });

        tap(detail, "相关推荐");
        ProductListActivity list = next(detail, ProductListActivity.class);
        waitForText(list, "Air Jordan 1 Low Black Toe");
        assertFalse(shown(list).contains("Air Jordan 4 Retro Bred"));
    }

    @Test
    public void aDealsPageThatFailsToLoadCanBeRetried() {
        ProductDetailActivity detail = open("1");
        tap(detail, "全部");
        RecentlyBuyActivity deals = next(detail, RecentlyBuyActivity.class);
        waitForText(deals, "41");
        RecyclerView rows = deals.findViewById(R.id.recently_buy_recycler);
        // Pointing the API host at the backend's /down path makes the next page request fail,
        // which the list shows as a retry footer.
        System.setProperty(ApiHost.PROPERTY, Backend.baseUrl() + "/down");
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        waitFor(() -> texts(rows).contains("加载失败，请点我重试"));
        // The host is restored before the retry is tapped; otherwise the retry would fail the same
        // way.
        System.setProperty(ApiHost.PROPERTY, Backend.baseUrl());
        tap(rows, "加载失败，请点我重试");
        waitFor(() -> ((RecentlyAdapter) rows.getAdapter()).getData().size() == 12);
    }

    @Test
    public void theBannerOpensTheImageViewerWhichPagesThroughTheImages() {
        ProductDetailActivity detail = open("1");
        ViewPager banner = ((RollPagerView) detail.findViewById(R.id.product_detail_banner)).getViewPager();
        // The first banner page is found by its tag 0.
        banner.findViewWithTag(0).performClick();
        ImageViewerActivity viewer = next(detail, ImageViewerActivity.class);
        // The viewer's counter shows the current image out of three.
        assertTrue(shown(viewer).contains("1/3"));

        ((ViewPager) viewer.findViewById(R.id.vp_image_viewer)).setCurrentItem(1);
        waitForText(viewer, "2/3");
    }

    @Test
    public void collectingRemindingSellingAndBuyingAskASignedOutUserToSignIn() {
        ProductDetailActivity detail = open("1");
        detail.findViewById(R.id.product_detail_image_collection).performClick();
        next(detail, LoginActivity.class);
        tap(detail, "提醒");
        next(detail, LoginActivity.class);
        tap(detail, "出售");
        next(detail, LoginActivity.class);

        tap(detail, "购买");
        // The size dialog appears asynchronously, so the test waits until it is showing before
        // picking a size.
        waitFor(() -> Screens.latestDialog() != null && Screens.latestDialog().isShowing());
        tap(dialog(), "43");
        dialog().findViewById(R.id.dialog_size_single_pick_btn_buy).performClick();
        // A signed-out buyer is sent to sign in only after picking a size and pressing buy.
        next(detail, LoginActivity.class);
    }

    @Test
    public void collectedSizesAreCheckedWhenTheProductOpensAgain() {
        Screens.signIn(Screens.BUYER, Screens.BUYER_PASSWORD);
        collect("1", "¥1899");
        ProductDetailActivity again = open("1");
        // After collecting at ¥1899, the reopened detail has only the third of its five size boxes
        // checked; waitFor polls because that state arrives after the screen is built.
        waitFor(() -> drawerChecks(again).equals(Arrays.asList(false, false, true, false, false)));
    }

    @Test
    public void signingInFromTheCollectIconChecksTheSizesCollectedBefore() {
        Screens.signIn(Screens.BUYER, Screens.BUYER_PASSWORD);
        // The size is collected through the request directly, then the app is launched again and
        // the detail is kept in its controller so it can be paused later.
        Screens.call(new SizeCollectRequest("1", "103,1899"));
        Screens.launchApp();
        ActivityController<ProductDetailActivity> screen = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra("productId", "1")).setup();
        waitForText(screen.get(), NAME);
        screen.get().findViewById(R.id.product_detail_image_collection).performClick();
        // Here the collect icon leads to sign-in, which the test then completes.
        Screens.started(screen.get(), LoginActivity.class);
        Screens.signIn(Screens.BUYER, Screens.BUYER_PASSWORD);
        // Pausing and resuming the same screen, rather than opening a new one, must bring in the
        // sizes collected before.
        screen.pause().resume();
        waitFor(() -> drawerChecks(screen.get()).equals(Arrays.asList(false, false, true, false, false)));
    }

    @Test
    public void aPriceReminderNeedsASizeAndAPrice() {
        Screens.signIn(Screens.BUYER, Screens.BUYER_PASSWORD);
        ProductDetailActivity detail = open("1");
        tap(detail, "提醒");
        tap(dialog(), "确定");
        // Validation toasts are read at once, while the last toast is awaited because saving the
        // reminder goes through the backend.
        assertEquals("请选择尺码", toast());
        tap(dialog(), "42");
        tap(dialog(), "确定");
        assertEquals("输入提醒价格", toast());
        ((EditText) dialog().findViewById(R.id.dialog_reminder_edit)).setText("1500");
        tap(dialog(), "确定");
        waitToast("设置成功，低于 ¥1500 时提醒您");
    }

    @Test
    public void buyingAPickedSizeOrdersItAtItsPrice() {
        Screens.signIn(Screens.BUYER, Screens.BUYER_PASSWORD);
        ProductDetailActivity detail = open("1");
        tap(detail, "购买");
        waitFor(() -> Screens.latestDialog() != null && Screens.latestDialog().isShowing());
        tap(dialog(), "43");
        assertTrue(texts(dialog()).contains("已选：43"));
        tap(dialog(), "¥1799 立即购买");

        Intent order = shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderCommitActivity.class.getName(), order.getComponent().getClassName());
        // Size 43 carries id 104, and the order is given the price shown on the buy button.
        assertEquals("104", order.getStringExtra("sizeId"));
        assertEquals("1799", order.getStringExtra("price"));
    }

    @Test
    public void sellingOpensTheNewOrTheSecondHandSale() {
        Screens.signIn(Screens.SELLER, Screens.SELLER_PASSWORD);
        ProductDetailActivity detail = open("1");
        tap(detail, "出售");
        View saleType = dialog();
        // Picking this sale type opens a web page titled after it, while the dialog stays usable
        // for 下一步.
        tap(saleType, "带扣出售");
        assertEquals("带扣出售", Screens.started(detail, WebActivity.class).getStringExtra("title"));
        tap(saleType, "下一步");
        // 下一步 then starts the new-goods sale for this product's sku.
        Intent sale = shadowOf(detail).getNextStartedActivity();
        assertEquals(SaleActivity.class.getName(), sale.getComponent().getClassName());
        assertEquals("1", sale.getStringExtra("skuId"));

        tap(detail, "出售");
        // The dialog view kept from the first 出售 tap is tapped again and now leads to the
        // second-hand sale.
        tap(saleType, "二手");
        tap(saleType, "下一步");
        next(detail, SecondSaleActivity.class);
    }

    @Test
    public void theAdOpensItsPage() {
        ProductDetailActivity detail = open("1");
        View ad = detail.findViewById(R.id.mImageAd);
        assertEquals(View.VISIBLE, ad.getVisibility());
        ad.performClick();
        // The ad starts a page whose url extra is the backend's how-to-publish page.
        assertEquals(Backend.baseUrl() + "/pages/how_to_publish", shadowOf(detail).getNextStartedActivity().getStringExtra("url"));
    }

    static ProductDetailActivity open(String id) {
        ProductDetailActivity detail = product(id);
        waitForText(detail, NAME);
        return detail;
    }

    /**
     * Returns the check state of each size row the drawer has laid out, in screen order; before
     * the rows exist the list is empty, so waitFor keeps polling.
     */
    private static List<Boolean> drawerChecks(ProductDetailActivity detail) {
        androidx.recyclerview.widget.RecyclerView sizes = detail.findViewById(R.id.product_detail_drawer_recycler);
        List<Boolean> checks = new java.util.ArrayList<>();
        for (int i = 0; i < sizes.getChildCount(); i++) {
            checks.add(((CheckBox) sizes.getChildAt(i).findViewById(R.id.item_drawer_collect_cb)).isChecked());
        }
        return checks;
    }
}
