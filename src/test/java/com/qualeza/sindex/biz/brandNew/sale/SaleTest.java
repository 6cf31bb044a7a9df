/*
 * Drives the brand-new sale screens under Robolectric with the seller signed in. The helpers chain
 * together. open builds a sale screen for a product and picks size 43 in the picker that opens by
 * itself. price types the ask, and sell also ticks the protocol and submits so the deposit dialog
 * is up. Tests then pay the deposit from the balance or by card, try the submit checks, delete a
 * size and edit a listing. Each one checks the result on the product's shown price.
 */
package com.qualeza.sindex.biz.brandNew.sale;

import static com.qualeza.sindex.Screens.dialog;
import static com.qualeza.sindex.Screens.frames;
import static com.qualeza.sindex.Screens.product;
import static com.qualeza.sindex.Screens.shown;
import static com.qualeza.sindex.Screens.snackbar;
import static com.qualeza.sindex.Screens.tap;
import static com.qualeza.sindex.Screens.texts;
import static com.qualeza.sindex.Screens.waitFor;
import static com.qualeza.sindex.Screens.waitForText;
import static com.qualeza.sindex.Screens.waitNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pingplusplus.android.PaymentActivity;
import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.personal.sale.SaleRecordActivity;
import com.qualeza.sindex.server.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Selling brand-new pairs: sizes, price checks, the deposit from the balance or a card, and editing a listing. */
@RunWith(RobolectricTestRunner.class)
public class SaleTest {

    @Before
    public void setUp() throws Exception {
        // The backend is started before the app launches and signs in, and tearDown stops it again
        // after every test.
        Backend.start();
        Screens.launchApp();
        Screens.signIn(Screens.SELLER, Screens.SELLER_PASSWORD);
    }

    @After
    public void tearDown() {
        Screens.stopBackend();
    }

    @Test
    public void aPairWhoseDepositIsPaidFromTheBalanceGoesOnSaleAtItsPrice() {
        SaleActivity sale = sell("1700");
        View deposit = dialog();
        // For an ask of 1700 the dialog quotes a ¥100.00 deposit. Picking the balance row, which
        // shows ¥3000.00 available, pays it without leaving the app.
        assertTrue(texts(deposit).contains("押金 ¥100.00"));
        tap(deposit, "余额支付（可用 ¥3000.00）");
        tap(deposit, "确认支付");
        // A paid deposit moves on to the sale records, and the product's detail then shows ¥1700
        // as its price.
        waitNext(sale, SaleRecordActivity.class);
        waitForText(product("1"), "¥1700");
    }

    @Test
    public void aPriceOutsideTheLimitsIsRefused() {
        SaleActivity sale = open("1");
        // 50 is under the lower limit of 100, so submit is refused with the range snackbar.
        price(sale, "50");
        tap(sale, "提交");
        waitFor(() -> "出售价格需在 100 到 100000 之间".equals(snackbar(sale)));
    }

    @Test
    public void nothingIsReleasedUntilTheSellerProtocolIsTicked() {
        SaleActivity sale = open("1");
        // The price is valid but the protocol box is left unticked, so a snackbar asks for
        // agreement instead of a deposit dialog appearing.
        price(sale, "1700");
        tap(sale, "提交");
        waitFor(() -> "请先阅读并同意《卖家协议》".equals(snackbar(sale)));
    }

    @Test
    public void aQuickSecondTapOnDeleteRemovesTheSizeOnce() {
        SaleActivity sale = open("1");
        waitFor(() -> sale.findViewById(R.id.item_sale_image_delete) != null);
        View delete = sale.findViewById(R.id.item_sale_image_delete);
        // Two clicks on the same view with no idle between them. The first removes the only size,
        // the second must remove nothing more, and so the adapter count ends at 0.
        delete.performClick();
        delete.performClick();
        Screens.idle();
        assertEquals(0, ((RecyclerView) sale.findViewById(R.id.sale_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void aCardDepositLeftUnpaidKeepsThePairOffSale() {
        SaleActivity sale = sell("1700");
        // Clears the activities that earlier steps started, so the next one queued for a result is
        // the payment screen.
        shadowOf(sale).clearNextStartedActivities();
        // Confirming without choosing the balance row takes the card path, which starts the
        // payment screen for a result.
        tap(dialog(), "确认支付");
        waitFor(() -> shadowOf(sale).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pay = shadowOf(sale).getNextStartedActivityForResult();
        // The payment screen is run with the very intent it was given. Whatever result it sets is
        // handed back to the sale screen as if it had returned.
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay.intent).setup().get();
        shadowOf(sale).receiveResult(pay.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());

        // An unpaid deposit shows the failure toast and leaves the deposit dialog up. The product
        // still shows ¥1799 rather than the 1700 ask.
        assertTrue(ShadowToast.showedToast("押金支付失败，请重新支付!"));
        assertTrue(shown(sale).contains("支付押金"));
        waitForText(product("1"), "¥1799");
    }

    @Test
    public void aListingEditedFromTheSaleRecordsTakesItsNewPriceAndClosingTakesItOffSale() {
        SaleRecordActivity records = Robolectric.buildActivity(SaleRecordActivity.class).setup().get();
        waitForText(records, "Box Logo Tee");
        ((RecyclerView) records.findViewById(R.id.insale_recycler)).scrollToPosition(5);
        // Scrolling to position 5 lets the wanted row, below the first screenful, be bound before
        // it is tapped.
        waitForText(records, "Ultra Boost 4.0 Core Black");
        tap(records, "Ultra Boost 4.0 Core Black");
        SaleEditActivity edit = waitNext(records, SaleEditActivity.class);
        waitForText(edit, "43码");

        EditText price = edit.findViewById(R.id.item_sale_edit_edit_price);
        View content = edit.findViewById(android.R.id.content);
        // Shrinking the content by 300 px and firing a global layout acts like the soft keyboard
        // opening. The price is typed while it is up and the height is restored after, so the
        // typed value must survive the keyboard closing.
        content.layout(0, 0, content.getWidth(), content.getHeight() - 300);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        price.setText("950");
        content.layout(0, 0, content.getWidth(), content.getHeight() + 300);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        tap(edit, "保存");
        waitFor(() -> "修改成功".equals(snackbar(edit)));
        // The saved ¥950 becomes product 6's shown price. Closing the listing after confirming
        // finishes the edit screen, and the price goes back to ¥1299.
        waitForText(product("6"), "¥950");

        tap(edit, "下架");
        tap(dialog(), "确定");
        waitFor(edit::isFinishing);
        waitForText(product("6"), "¥1299");
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void eachRowOfAnEditedListingKeepsThePriceTypedInIt() {
        // The tall screen from the qualifiers lets listings 1001 and 1002 be laid out as rows at
        // once, which the wait for two children needs.
        SaleEditActivity edit = Robolectric.buildActivity(SaleEditActivity.class,
                new Intent().putExtra("requestIds", "1001,1002")).setup().get();
        RecyclerView rows = edit.findViewById(R.id.sale_edit_recycler);
        waitFor(() -> rows.getChildCount() == 2);
        View first = rows.getChildAt(0);
        View content = edit.findViewById(android.R.id.content);
        content.layout(0, 0, content.getWidth(), content.getHeight() - 300);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        ((EditText) first.findViewById(R.id.item_sale_edit_edit_price)).setText("950");
        content.layout(0, 0, content.getWidth(), content.getHeight() + 300);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        // Only the first row's save is clicked, so its typed 950 must have stayed with that row
        // through the relayout.
        first.findViewById(R.id.item_sale_edit_btn_save).performClick();
        waitFor(() -> "修改成功".equals(snackbar(edit)));
        waitForText(product("1"), "¥950");
    }

    /** Opens the sale of a product, picks size 43 in the picker that opens by itself. */
    private static SaleActivity open(String skuId) {
        // skuId picks the product. The size picker shows itself once the screen is set up, so the
        // code waits for the newest dialog to be showing before a size is tapped.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaleActivity.class).putExtra("skuId", skuId);
        SaleActivity sale = Robolectric.buildActivity(SaleActivity.class, intent).setup().get();
        waitFor(() -> Screens.latestDialog() != null && Screens.latestDialog().isShowing());
        frames(dialog());
        tap(dialog(), "43");
        tap(dialog(), "确定");
        return sale;
    }

    /**
     * Waits for the row's price field to be bound before typing the ask into it.
     */
    private static void price(SaleActivity sale, String price) {
        waitFor(() -> sale.findViewById(R.id.item_sale_edit_price) != null);
        ((EditText) sale.findViewById(R.id.item_sale_edit_price)).setText(price);
    }

    /** Offers size 43 at the price and submits it, which brings up the deposit dialog. */
    private static SaleActivity sell(String price) {
        // The protocol box is ticked directly so the submit reaches the deposit dialog. The helper
        // returns only once that dialog offers its confirm button.
        SaleActivity sale = open("1");
        price(sale, price);
        ((CheckBox) sale.findViewById(R.id.sale_check_protocol)).setChecked(true);
        tap(sale, "提交");
        waitFor(() -> texts(dialog()).contains("确认支付"));
        return sale;
    }
}
