/*
 * Tests selling through the sale screens against the local Backend, with the seller signed in. It
 * covers the second-hand sale screen reached from a product's sell button, the fashion sale
 * reached from a brand screen, and the listing edit screen. typed() fakes the keyboard showing and
 * hiding so the screens run their range checks. pick() answers the picture selector with image
 * files written to the cache folder. submit() fills the listing, picks photos, ticks the protocol
 * and pays the deposit the chosen way. Two shadows apply to the whole class: one stops taps from
 * counting as double taps, the other holds back the heel photo's upload answer until the lace
 * photo's has been handled. Payments run through the Ping++ activity, whose test outcome is reset
 * after every test.
 */
package com.qualeza.sindex.biz.second.sale;

import static com.qualeza.sindex.Screens.answer;
import static com.qualeza.sindex.Screens.dialog;
import static com.qualeza.sindex.Screens.product;
import static com.qualeza.sindex.Screens.shown;
import static com.qualeza.sindex.Screens.snackbar;
import static com.qualeza.sindex.Screens.tap;
import static com.qualeza.sindex.Screens.text;
import static com.qualeza.sindex.Screens.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;
import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.brandNew.product.ProductDetailActivity;
import com.qualeza.sindex.biz.personal.sale.SaleRecordActivity;
import com.qualeza.sindex.biz.second.product.SecondActivity;
import com.qualeza.sindex.biz.second.product.SecondDetailActivity;
import com.qualeza.sindex.biz.second.tide.TideActivity;
import com.qualeza.sindex.fileLoader.DownloadTask;
import com.qualeza.sindex.net.user.SignOutRequest;
import com.qualeza.sindex.server.Backend;
import com.qualeza.sindex.view.grideImage.GrideImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Jobs 10 and 11: selling a second-hand or fashion item, and editing or closing a listing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp", shadows = {SecondSaleTest.UnhurriedUser.class, SecondSaleTest.HeelAnswersAfterLace.class})
public class SecondSaleTest {

    /** The picture selector takes a second tap within 800 ms for a double tap; a person is slower than this test. */
    @Implements(DoubleUtils.class)
    public static class UnhurriedUser {
        @Implementation
        public static boolean isFastDoubleClick() {
            // Always false, so no tap in these tests is dropped as part of a double tap, however
            // quickly the test repeats it.
            return false;
        }
    }

    /** Uploads answer in any order: the upload of heel.png answers only after that of lace.png, the later photo. */
    @Implements(DownloadTask.class)
    public static class HeelAnswersAfterLace {
        /**
         * A one-shot latch: once counted down it stays open, so later heel answers in the same
         * class no longer wait.
         */
        private static final CountDownLatch laceAnswered = new CountDownLatch(1);
        @RealObject
        private DownloadTask task;

        @Implementation
        protected void onSuccess(String filename, String message) throws InterruptedException {
            // The heel answer waits at most ten seconds for the lace answer, then goes ahead
            // anyway, because the result of await is not checked.
            if (filename.endsWith("heel.png")) laceAnswered.await(10, TimeUnit.SECONDS);
            // Calls the real onSuccess through the reflector, so the shadow only delays the answer
            // and changes nothing else.
            reflector(Answers.class, task).onSuccess(filename, message);
            // Counted down only after lace's real handler has returned, so heel's handler sees
            // lace's result already applied, unless the ten seconds ran out.
            if (filename.endsWith("lace.png")) laceAnswered.countDown();
        }
    }

    // Reflector interface through which the shadow reaches DownloadTask's own onSuccess; @Direct
    // bypasses the shadow, so the call does not loop back into it.
    @ForType(DownloadTask.class)
    public interface Answers {
        @Direct
        void onSuccess(String filename, String message);
    }

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Screens.launchApp();
        // Every test sells as the seller account.
        Screens.signIn(Screens.SELLER, Screens.SELLER_PASSWORD);
        // Camera and storage permissions are granted before any screen asks for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        Pingpp.setPaidByTest(false);
        Screens.stopBackend();
    }

    /** The keyboard shows (the content shrinks) and hides again, as the sale screens watch for. */
    private static void typed(Activity activity, int edit, String text) {
        ((EditText) activity.findViewById(edit)).setText(text);
        View content = activity.findViewById(android.R.id.content);
        // The content view is shortened by 300 pixels and then restored, each step followed by a
        // global layout pass. The sale screens read this as the keyboard opening and closing, and
        // the range checks asserted after typed() depend on it.
        int bottom = content.getBottom();
        content.setBottom(bottom - 300);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        content.setBottom(bottom);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    /** Taps a grid slot and answers the picture selector it opens with these new image files. */
    private static void pick(Activity activity, RecyclerView grid, int slot, String... names) throws IOException {
        grid.findViewHolderForAdapterPosition(slot).itemView.performClick();
        // Each file is written with real bytes, so its upload has content to send.
        List<LocalMedia> picked = new ArrayList<>();
        for (String name : names) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(("picture " + name).getBytes());
            }
            LocalMedia media = new LocalMedia();
            media.setPath(file.getPath());
            media.setCompressPath(file.getPath());
            // The path and the compressed path both point at the written file, and the file is
            // marked compressed, so whichever path the screen reads finds it.
            media.setCompressed(true);
            picked.add(media);
        }
        Intent selector = shadowOf(activity).getNextStartedActivity();
        // Delivers the picked list as the selector's OK result to the screen that started it.
        shadowOf(activity).receiveResult(selector, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
    }

    /** The second-hand sale screen for shoe 1 with size 43 chosen in its size dialog. */
    private static SecondSaleActivity saleOfSize43() {
        SecondSaleActivity sale = saleScreen();
        chooseSize(sale, "43");
        return sale;
    }

    private static void chooseSize(SecondSaleActivity sale, String size) {
        // The dialog is kept before tapping because the add button used next belongs to this size
        // dialog.
        Dialog sizes = Screens.latestDialog();
        tap(dialog(), size);
        sizes.findViewById(R.id.dialog_size_multiple_pick_btn_add).performClick();
    }

    /** The second-hand sale screen for shoe 1 as the product screen's sell button opens it, its size dialog up. */
    private static SecondSaleActivity saleScreen() {
        ProductDetailActivity product = product("1");
        Screens.waitFor(() -> ((TextView) product.findViewById(R.id.product_detail_name)).length() > 0);
        product.findViewById(R.id.product_detail_btn_sell).performClick();
        Dialog type = Screens.latestDialog();
        // Chooses the second-hand option in the sale-type dialog before confirming it.
        type.findViewById(R.id.dialog_sale_type_layout_second).performClick();
        type.findViewById(R.id.dialog_sale_type_btn).performClick();
        SecondSaleActivity sale = Screens.next(product, SecondSaleActivity.class);
        // The sale screen opens its own size dialog; the wait ends once a showing dialog other
        // than the sale-type one is the latest.
        Screens.waitFor(() -> Screens.latestDialog() != type && Screens.latestDialog().isShowing());
        return sale;
    }

    /** The deposit dialog the submit button leads to, paid the given way. */
    private static void payDeposit(SecondSaleActivity sale, int way) {
        Screens.waitFor(() -> Screens.latestDialog().findViewById(R.id.base_deposit_pay) != null && Screens.latestDialog().isShowing());
        Dialog deposit = Screens.latestDialog();
        // The way is the id of one of the dialog's payment options, such as balance, Alipay or
        // WeChat, and it is chosen before paying.
        deposit.findViewById(way).performClick();
        deposit.findViewById(R.id.base_deposit_pay).performClick();
    }

    /** Describes the listing, picks the cover and the other photos, ticks the protocol, submits and pays the deposit the given way. */
    private static void submit(SecondSaleActivity sale, String description, int way, String cover, String... photos) throws IOException {
        ((EditText) sale.findViewById(R.id.second_sale_edit_description)).setText(description);
        RecyclerView grid = sale.findViewById(R.id.second_sale_gride_image);
        pick(sale, grid, 0, cover);
        // Slot 0 holds the cover; slot 1 takes all the other photos.
        pick(sale, grid, 1, photos);
        ((CheckBox) sale.findViewById(R.id.second_sale_check_protocol)).setChecked(true);
        sale.findViewById(R.id.sale_btn_submit).performClick();
        payDeposit(sale, way);
    }

    @Test
    public void sizePriceAndDaysAreKeptInRangeAndEveryPartIsAskedFor() throws IOException {
        SecondSaleActivity sale = saleScreen();
        // Closes the size dialog without choosing, so the screen has no size.
        Screens.latestDialog().findViewById(R.id.dialog_size_multiple_pick_btn_close).performClick();
        sale.findViewById(R.id.sale_btn_submit).performClick();
        // With no size chosen, submit shows no snackbar at all.
        assertEquals(null, snackbar(sale));
        sale.findViewById(R.id.second_sale_btn_add).performClick();
        chooseSize(sale, "43");
        // Before anything is typed, the screen shows the size, the lowest current price of 1799,
        // and the values 1799 and 100.
        assertTrue(shown(sale).containsAll(Arrays.asList("二手出售", "43码", "当前最低价 ¥1799", "1799", "100")));
        typed(sale, R.id.second_sale_edit_price, "50");
        typed(sale, R.id.second_sale_edit_day, "150");
        EditText price = sale.findViewById(R.id.second_sale_edit_price);
        EditText days = sale.findViewById(R.id.second_sale_edit_day);
        // A price of 50 is raised to the minimum of 100 with an error naming the 100 to 100000
        // range, and 150 days are lowered to 100.
        assertEquals("100", price.getText().toString());
        assertEquals("出售价格需在 100 到 100000 之间", price.getError().toString());
        assertEquals("100", days.getText().toString());
        // At a price of 100 the deposit is 50.0 and the fee 10.0, leaving 100 − 10 = 90.0.
        assertTrue(shown(sale).containsAll(Arrays.asList("每双需缴押金：¥50.0", "-¥10.0", "¥90.0")));

        typed(sale, R.id.second_sale_edit_price, "");
        sale.findViewById(R.id.sale_btn_submit).performClick();
        // From here, submit checks each part in order, one snackbar at a time: price, description,
        // cover, other photos, and finally the seller agreement tick.
        assertEquals("请输入出售价格", snackbar(sale));
        typed(sale, R.id.second_sale_edit_price, "1500");
        sale.findViewById(R.id.sale_btn_submit).performClick();
        assertEquals("请填写商品描述", snackbar(sale));
        ((EditText) sale.findViewById(R.id.second_sale_edit_description)).setText("只穿过一次");
        sale.findViewById(R.id.sale_btn_submit).performClick();
        assertEquals("请上传封面图片", snackbar(sale));
        pick(sale, sale.findViewById(R.id.second_sale_gride_image), 0, "cover");
        sale.findViewById(R.id.sale_btn_submit).performClick();
        assertEquals("请上传商品图片", snackbar(sale));
        pick(sale, sale.findViewById(R.id.second_sale_gride_image), 1, "sole");
        sale.findViewById(R.id.sale_btn_submit).performClick();
        assertEquals("请先阅读并同意《卖家协议》", snackbar(sale));
    }

    @Test
    public void theUnpopularEntryWaitsForTheSaleDetails() {
        Screens.call(new SignOutRequest());
        // Opened straight from an intent carrying only a sku id, after the server session has
        // ended, so loading the sale details fails with a login toast.
        SecondSaleActivity sale = Robolectric.buildActivity(SecondSaleActivity.class,
                new Intent().putExtra("skuId", "1")).setup().get();
        waitToast("请先登录");
        sale.findViewById(R.id.second_sale_layout_unpopular).performClick();
        // Without loaded details, the unpopular row starts nothing.
        assertNull(shadowOf(sale).getNextStartedActivity());
    }

    @Test
    public void aSizesOffersSortByPriceOnceFilteredToIt() throws IOException {
        SecondSaleActivity sale = saleScreen();
        chooseSize(sale, "42");
        typed(sale, R.id.second_sale_edit_price, "1500");
        // Adds a size 42 listing at 1500 beside the existing 42 offer at 1299; it is paid from the
        // balance, which finishes the screen without a payment activity.
        submit(sale, "只穿过一次", R.id.base_deposit_balance, "cover", "sole");
        Screens.waitFor(sale::isFinishing);

        SecondActivity offers = Robolectric.buildActivity(SecondActivity.class, new Intent().putExtra("productId", "1")).setup().get();
        RecyclerView list = offers.findViewById(R.id.second_hand_recycler);
        Screens.waitFor(() -> Screens.texts(list).contains("¥1500"));
        offers.findViewById(R.id.second_hand_filter_layout_size).performClick();
        // Filters the offers to size 42 through the size popup; the price sort is then tapped
        // twice.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "42");
        offers.findViewById(R.id.second_hand_filter_layout_price).performClick();
        Screens.idle();
        // The first price tap sorts from high to low, the second from low to high.
        assertEquals(Arrays.asList("¥1500", "¥1299"), prices(list));
        offers.findViewById(R.id.second_hand_filter_layout_price).performClick();
        Screens.idle();
        assertEquals(Arrays.asList("¥1299", "¥1500"), prices(list));
    }

    private static List<String> prices(RecyclerView list) {
        List<String> prices = Screens.texts(list);
        // Keeps only the price texts, which start with the yuan sign.
        prices.removeIf(text -> !text.startsWith("¥"));
        return prices;
    }

    @Test
    public void secondHandSaleUploadsItsPhotosAndGoesOnSaleOnceTheCardDepositIsPaid() throws IOException {
        SecondSaleActivity sale = saleOfSize43();
        typed(sale, R.id.second_sale_edit_price, "1500");
        // At 1500 the deposit is 100.0 and the fee 75.0, which is 5%, leaving 1500 − 75 = 1425.0.
        assertTrue(shown(sale).containsAll(Arrays.asList("每双需缴押金：¥100.0", "-¥75.0", "¥1425.0")));
        submit(sale, "只穿过一次", R.id.base_deposit_alipay, "cover", "sole", "lining");
        Screens.waitFor(() -> shadowOf(sale).peekNextStartedActivity() != null);
        // Runs the started payment activity and feeds its result back to the sale screen; this
        // first payment is answered as failed.
        answer(sale, Robolectric.buildActivity(PaymentActivity.class, shadowOf(sale).getNextStartedActivity()).setup().get());
        waitToast("押金支付失败，请重新支付!");
        // After a failed payment, the submit button becomes a pay-deposit button that reopens the
        // deposit dialog.
        assertEquals("支付押金", text(sale, R.id.sale_btn_submit));

        Pingpp.setPaidByTest(true);
        String failed = Backend.lastChargeId();
        sale.findViewById(R.id.sale_btn_submit).performClick();
        payDeposit(sale, R.id.base_deposit_wechat);
        // A new charge id on the backend shows that the retry created a fresh charge; payCharge
        // marks it paid before the payment activity answers.
        Screens.waitFor(() -> !failed.equals(Backend.lastChargeId()));
        assertTrue(Backend.payCharge(Backend.lastChargeId()));
        Screens.waitFor(() -> shadowOf(sale).peekNextStartedActivity() != null);
        answer(sale, Robolectric.buildActivity(PaymentActivity.class, shadowOf(sale).getNextStartedActivity()).setup().get());
        waitToast("押金支付成功! ");
        // A successful payment leads to the sale records screen.
        assertEquals(SaleRecordActivity.class.getName(), shadowOf(sale).getNextStartedActivity().getComponent().getClassName());

        SecondActivity offers = Robolectric.buildActivity(SecondActivity.class, new Intent().putExtra("productId", "1")).setup().get();
        // The new listing appears among product 1's offers with its price and size.
        Screens.waitFor(() -> shown(offers).containsAll(Arrays.asList("¥1500", "43码")));
    }

    @Test
    public void fashionSalePaysTheDepositFromTheBalance() throws IOException {
        // Fashion product 8, opened straight from an intent.
        TideActivity tide = Robolectric.buildActivity(TideActivity.class, new Intent().putExtra("productId", "8")).setup().get();
        tap(tide, "我要出售");
        SecondSaleActivity sale = Screens.next(tide, SecondSaleActivity.class);
        Screens.waitFor(() -> Screens.latestDialog() != null && Screens.latestDialog().isShowing());
        Dialog sizes = Screens.latestDialog();
        tap(dialog(), "M");
        // Clothes use a single-pick size dialog with its own add button.
        sizes.findViewById(R.id.dialog_size_pick_clothes_btn_add).performClick();
        typed(sale, R.id.second_sale_edit_price, "450");
        submit(sale, "吊牌还在", R.id.base_deposit_balance, "front", "back");
        Screens.waitFor(sale::isFinishing);

        TideActivity after = Robolectric.buildActivity(TideActivity.class, tide.getIntent()).setup().get();
        // The reopened brand screen lists the new 450 item next to the existing 499 one.
        Screens.waitFor(() -> shown(after).containsAll(Arrays.asList("¥450", "M码", "¥499")));
    }

    @Test
    public void buckleListingShowsItsFeesAndKeepsItsDaysWithinItsLimit() {
        // Listing 1012 is a buckle listing, and its fees are shown as two 5% lines.
        SecondSaleEditActivity edit = Robolectric.buildActivity(SecondSaleEditActivity.class,
                new Intent().putExtra("requestIds", "1012")).setup().get();
        Screens.waitFor(() -> ((TextView) edit.findViewById(R.id.second_sale_edit_text_name)).length() > 0);
        assertTrue(shown(edit).containsAll(Arrays.asList("Air Jordan 4 Retro Bred", "技术服务费（5%）", "转账手续费（5%）")));
        typed(edit, R.id.second_sale_edit_day, "45");
        EditText days = edit.findViewById(R.id.second_sale_edit_day);
        // 45 days are lowered to 30, the limit the error gives for buckle listings.
        assertEquals("30", days.getText().toString());
        assertEquals("带扣商品最多可挂售 30 天", days.getError().toString());
    }

    @Test
    public void listingEditKeepsItsPhotosAddsTwoSavesThePriceAndCloses() throws IOException {
        SecondSaleEditActivity edit = Robolectric.buildActivity(SecondSaleEditActivity.class,
                new Intent().putExtra("requestIds", "1008")).setup().get();
        Screens.waitFor(() -> ((TextView) edit.findViewById(R.id.second_sale_edit_text_name)).length() > 0);
        // Listing 1008 opens at 1299 with a 5% fee: 1299 × 0.05 = 64.95, leaving 1234.05.
        assertTrue(shown(edit).containsAll(Arrays.asList("Air Jordan 1 High OG Chicago", "42码", "1299", "-¥64.95", "¥1234.05")));
        typed(edit, R.id.second_sale_edit_edit_price, "1350");
        // At 1350 the same rule gives 1350 × 0.05 = 67.5, leaving 1282.5.
        assertTrue(shown(edit).containsAll(Arrays.asList("-¥67.5", "¥1282.5")));
        typed(edit, R.id.second_sale_edit_day, "150");
        // On the edit screen, 150 days are flagged as invalid, with no range named in the error.
        assertEquals("请输入有效的挂售天数", ((EditText) edit.findViewById(R.id.second_sale_edit_day)).getError().toString());
        RecyclerView grid = edit.findViewById(R.id.second_sale_edit_gride_image);
        // The last grid slot is the add slot, and three new photos are added through it.
        pick(edit, grid, grid.getAdapter().getItemCount() - 1, "heel", "toe", "lace");
        // Waits until the grid has laid out the sixth position before deleting.
        Screens.waitFor(() -> grid.findViewHolderForAdapterPosition(5) != null);
        // Deletes the photo at position 5 and then the one at position 1; deleting the higher
        // position first keeps position 1 pointing at the same photo.
        grid.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.item_add_pick_delete).performClick();
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_add_pick_delete).performClick();
        edit.findViewById(R.id.second_sale_edit_btn_save).performClick();
        waitToast("修改成功");
        // heel's upload answers after lace's; the save waits for both and keeps the two remaining photos.
        SecondSaleEditActivity saved = Robolectric.buildActivity(SecondSaleEditActivity.class, edit.getIntent()).setup().get();
        GrideImageView photos = saved.findViewById(R.id.second_sale_edit_gride_image);
        Screens.waitFor(() -> !photos.getData().isEmpty());
        List<String> stored = photos.getData();
        // Four photos are stored: the two kept server images first, then the two new uploads under
        // the uploads path.
        assertEquals(4, stored.size());
        assertEquals(Arrays.asList(Backend.baseUrl() + "/images/ask-1008-2.png", Backend.baseUrl() + "/images/ask-1008-3.png"), stored.subList(0, 2));
        assertTrue(stored.get(2).startsWith(Backend.baseUrl() + "/uploads/") && stored.get(3).startsWith(Backend.baseUrl() + "/uploads/"));

        SecondActivity offers = Robolectric.buildActivity(SecondActivity.class, new Intent().putExtra("productId", "1")).setup().get();
        Screens.waitFor(() -> shown(offers).contains("¥1350"));
        SecondDetailActivity detail = Robolectric.buildActivity(SecondDetailActivity.class,
                new Intent().putExtra("productId", "1008")).setup().get();
        RecyclerView more = detail.findViewById(R.id.second_detail_recycler);
        // The detail of listing 1008 shows exactly one item in its recycler.
        Screens.waitFor(() -> more.getAdapter().getItemCount() == 1);

        edit.findViewById(R.id.second_sale_edit_btn_close).performClick();
        Screens.idle();
        Dialog confirm = Screens.latestDialog();
        // Closing asks for confirmation before anything is sent.
        assertTrue(Screens.texts(dialog()).contains("确定下架该出售吗？"));
        confirm.findViewById(R.id.base_dialog_positive).performClick();
        Screens.waitFor(edit::isFinishing);
        waitToast("已下架");
        // Reopening the closed listing's edit screen reports that the listing no longer exists.
        Robolectric.buildActivity(SecondSaleEditActivity.class, edit.getIntent()).setup();
        waitToast("出售不存在");
    }
}
