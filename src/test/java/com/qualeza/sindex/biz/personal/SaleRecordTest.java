/*
 * Robolectric tests for the seller's sale records screen. setUp signs BUYER in on the main screen
 * and places an order. sellerRecords then signs the seller in on the same screen and opens the
 * records, so each test sees the buyer's order from the seller's side. inSaleRow scrolls the
 * in-sale list to find a row by its text. The tests check the editor each listing opens, the
 * unshipped-orders page after payment and a refresh that fails once the session ends.
 */
package com.qualeza.sindex.biz.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.brandNew.sale.SaleEditActivity;
import com.qualeza.sindex.biz.frame.FrameActivity;
import com.qualeza.sindex.biz.order.detail.OrderDetailActivity;
import com.qualeza.sindex.biz.personal.sale.SaleRecordActivity;
import com.qualeza.sindex.biz.second.sale.SecondSaleEditActivity;
import com.qualeza.sindex.net.api.order.PayRemainAmountRequest;
import com.qualeza.sindex.net.user.SignOutRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaleRecordTest extends PersonalCase {

    private FrameActivity frame;
    private int orderId;

    @Before
    public void setUp() {
        frame = MeTab.signedIn(Screens.BUYER, Screens.BUYER_PASSWORD);
        // The order placed here gives one listing its buyer-paying state and gives the paid-order
        // test its orderId.
        orderId = MeTab.placeOrder();
    }

    private SaleRecordActivity sellerRecords() {
        // Switches the signed-in user from buyer to seller before the records open.
        Screens.signIn(Screens.SELLER, Screens.SELLER_PASSWORD);
        SaleRecordActivity records = MeTab.tap(frame, R.id.mLayoutSale, SaleRecordActivity.class).get();
        // Waits for a listing's text, so the list has loaded before rows are searched.
        Screens.waitForText(records, "Box Logo Tee");
        return records;
    }

    /** The in-sale row showing the given text, scrolled into view. */
    private View inSaleRow(SaleRecordActivity records, String text) {
        RecyclerView list = records.findViewById(R.id.insale_recycler);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Only laid-out rows exist as children, so the list scrolls each position into view
            // before the search.
            list.scrollToPosition(i);
            // A condition that is always true only runs pending work, so the scroll is laid out
            // before the children are read.
            Screens.waitFor(() -> true);
            for (int c = 0; c < list.getChildCount(); c++) {
                if (Screens.texts(list.getChildAt(c)).contains(text)) return list.getChildAt(c);
            }
        }
        // Reached only when no row at any position shows the text.
        throw new AssertionError("no row shows " + text);
    }

    @Test
    public void listingsOpenTheirEditorUnlessTheBuyerIsPaying() {
        SaleRecordActivity records = sellerRecords();

        inSaleRow(records, "买家付款中").performClick();
        Dialog alert = Screens.latestDialog();
        // A listing whose buyer is paying shows a blocking alert instead of opening its editor.
        Screens.waitFor(() -> Screens.texts(alert.getWindow().getDecorView()).contains("买家付款中，禁止编辑"));
        alert.findViewById(R.id.base_dialog_positive).performClick();

        inSaleRow(records, "Box Logo Tee").performClick();
        // One listing opens the second-hand editor and another opens the new-item editor, each
        // given a non-empty requestIds.
        assertTrue(Screens.started(records, SecondSaleEditActivity.class).getStringExtra("requestIds").length() > 0);
        inSaleRow(records, "Air Jordan 1 Low Black Toe").performClick();
        assertTrue(Screens.started(records, SaleEditActivity.class).getStringExtra("requestIds").length() > 0);
    }

    @Test
    public void paidOrderWaitsForShippingAndOpensItsDetail() {
        // Paying the rest of the order first moves it into the seller's unshipped list.
        Screens.call(new PayRemainAmountRequest(orderId));
        SaleRecordActivity records = sellerRecords();
        ((ViewPager) records.findViewById(R.id.sale_record_pager)).setCurrentItem(1, false);
        Screens.waitForText(records, "去发货");

        RecyclerView unShipped = records.findViewById(R.id.sale_order_recycler);
        assertTrue(Screens.texts(unShipped.getChildAt(0)).contains("Air Jordan 1 High OG Chicago"));
        unShipped.getChildAt(0).findViewById(R.id.item_sale_order_btn_ship).performClick();
        // getIntExtra falls back to 0, so a missing extra fails this check.
        assertEquals(orderId, Screens.started(records, OrderDetailActivity.class).getIntExtra("orderId", 0));
    }

    @Test
    public void failedRefreshOfTheOrdersStopsTheSpinnerAndSaysWhy() {
        SaleRecordActivity records = sellerRecords();
        ((ViewPager) records.findViewById(R.id.sale_record_pager)).setCurrentItem(1, false);
        Screens.waitForText(records, "暂无数据");
        // The empty view shows before the page has loaded: that load ends before the session does.
        Screens.settle();
        // Ending the session after the first load makes the refresh below fail.
        Screens.call(new SignOutRequest());
        SwipeRefreshLayout refresh = records.findViewById(R.id.sale_order_refresh);
        MeTab.pull(refresh);
        Screens.waitToast("请先登录");
        // A failed refresh must stop the spinner as well as show the toast.
        assertFalse(refresh.isRefreshing());
    }
}
