/*
 * Robolectric tests of the buyer's purchase-record screen, reached from the signed-in "me" tab.
 * Every test starts from setUp, which signs in as the buyer, creates one fresh unpaid order
 * through the API, opens the record screen from its row and waits until the shoe's name is listed.
 * That leaves the new order in the first row of the unpaid list. The tests then pay, cancel or
 * confirm a defect, or sign out behind the screen's back, and check the toasts, dialogs, pager
 * pages and detail screens that follow.
 */
package com.qualeza.sindex.biz.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.frame.FrameActivity;
import com.qualeza.sindex.biz.order.detail.OrderDetailActivity;
import com.qualeza.sindex.biz.personal.buy.BuyRecordActivity;
import com.qualeza.sindex.net.api.order.PayRemainAmountRequest;
import com.qualeza.sindex.net.user.SignOutRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BuyRecordTest extends PersonalCase {

    private static final String SHOE = "Air Jordan 1 High OG Chicago";
    /**
     * Id returned by placeOrder; the detail screen opened by the pay button must receive exactly
     * this id as its "orderId" extra.
     */
    private int orderId;
    private BuyRecordActivity records;
    private RecyclerView unpaid;

    @Before
    public void setUp() {
        FrameActivity frame = MeTab.signedIn(Screens.BUYER, Screens.BUYER_PASSWORD);
        orderId = MeTab.placeOrder();
        records = MeTab.tap(frame, R.id.mLayoutBuy, BuyRecordActivity.class).get();
        // The list loads asynchronously, so reading row 0 before the name shows would find no
        // child view.
        Screens.waitForText(records, SHOE);
        // Held for the whole test; its first child is treated as the order placed in this setUp.
        unpaid = records.findViewById(R.id.buy_order_recycler);
    }

    /**
     * Taps cancel on the first unpaid row and accepts the confirmation dialog. It waits for the
     * cancel question to show before clicking positive, so the click lands on that dialog. Callers
     * then wait for the toast that the server's answer produces.
     */
    private void cancelFirstRow() {
        unpaid.getChildAt(0).findViewById(R.id.item_sale_order_btn_cancel).performClick();
        Dialog confirm = Screens.latestDialog();
        Screens.waitFor(() -> Screens.texts(confirm.getWindow().getDecorView()).contains("确定要取消订单吗？"));
        confirm.findViewById(R.id.base_dialog_positive).performClick();
    }

    @Test
    public void unpaidOrderIsPaidFromDetailOrCancelledToTheDoneTab() {
        View row = unpaid.getChildAt(0);
        // For an unpaid order, the row's ship button carries the pay label and acts as the pay
        // button.
        assertEquals("去付款", ((TextView) row.findViewById(R.id.item_sale_order_btn_ship)).getText().toString());
        row.findViewById(R.id.item_sale_order_btn_ship).performClick();
        assertEquals(orderId, Screens.next(records, OrderDetailActivity.class).getIntent().getIntExtra("orderId", 0));

        cancelFirstRow();
        Screens.waitToast("订单已取消");
        // After cancelling, the wait accepts an adapter count of one together with the empty-data
        // text, which is how this list looks once the cancelled order has left it.
        Screens.waitFor(() -> unpaid.getAdapter().getItemCount() == 1 && Screens.shown(records).contains("暂无数据"));

        ((ViewPager) records.findViewById(R.id.buy_record_pager)).setCurrentItem(3, false);
        // The pager was switched to index 3 without animation, so that page is current at once;
        // the cancelled order must reappear there with the closed status.
        Screens.waitForText(records, "已关闭");
    }

    @Test
    public void orderPaidMeanwhileCannotBeCancelled() {
        // Paying the remainder through the API bypasses the screen, so the row still offers cancel
        // while the server now refuses it.
        Screens.call(new PayRemainAmountRequest(orderId));
        cancelFirstRow();
        Screens.waitToast("订单当前不能取消");
        // The refused order stays in the unpaid list.
        assertTrue(Screens.shown(records).contains(SHOE));
    }

    @Test
    public void defectReportIsConfirmedFromItsButtonAndRefusingTheDefectClosesTheOrder() {
        ((ViewPager) records.findViewById(R.id.buy_record_pager)).setCurrentItem(2, false);
        // The pager's index 2 page lists an order awaiting detail confirmation; its button label
        // is awaited before tapping, because the page loads asynchronously.
        Screens.waitForText(records, "细节确认");
        Screens.tap(records, "细节确认");
        OrderDetailActivity order = Screens.next(records, OrderDetailActivity.class);
        Screens.waitForText(order, "不接受");
        Screens.tap(order, "不接受");
        Dialog confirm = Screens.latestDialog();
        // Refusing the defect must first be confirmed in a dialog warning that the deal will be
        // cancelled.
        assertTrue(Screens.texts(Screens.dialog()).contains("不接受瑕疵将取消本次交易，确定不接受吗？"));
        confirm.findViewById(R.id.base_dialog_positive).performClick();
        // After the confirmation, the detail screen reloads to the closed status and shows the
        // buyer-refused reason and the refund note.
        Screens.waitForText(order, "已关闭");
        assertTrue(Screens.shown(order).containsAll(Arrays.asList("买家不接受", "买家不接受瑕疵，订单关闭，货款已退回余额")));
    }

    @Test
    public void failedRefreshStopsTheSpinnerAndSaysWhy() {
        // The other tabs' first loads end before the session does.
        Screens.settle();
        // With the server session gone, the refresh request fails with the sign-in prompt. pull
        // forces the spinner on, so the last assertion proves the failure path turns it off again.
        Screens.call(new SignOutRequest());
        SwipeRefreshLayout refresh = records.findViewById(R.id.buy_order_refresh);
        MeTab.pull(refresh);
        Screens.waitToast("请先登录");
        assertFalse(refresh.isRefreshing());
    }
}
