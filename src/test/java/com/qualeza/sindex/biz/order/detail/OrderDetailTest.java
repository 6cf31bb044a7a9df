/*
 * Drives the order detail screen end to end under Robolectric against a local test backend. Each
 * test starts the backend and the app, signs in a buyer or seller, and either submits an order
 * through the second-hand order form or opens an existing one. It then taps real views and waits
 * on the status title, toasts and shown texts. The helpers chain together: unpaidOrder yields a
 * detail screen, pay opens the pay dialog and picks a radio, payScreen runs the started
 * PaymentActivity and hands its answer back, and unionPayStarted keeps an ActivityController so a
 * test can pause and resume the screen. Orders live in the backend and the signed-in user is
 * shared state, so switching between seller and buyer mid-test acts on the same order.
 */
package com.qualeza.sindex.biz.order.detail;

import static com.qualeza.sindex.Screens.answer;
import static com.qualeza.sindex.Screens.dialog;
import static com.qualeza.sindex.Screens.shown;
import static com.qualeza.sindex.Screens.snackbar;
import static com.qualeza.sindex.Screens.tap;
import static com.qualeza.sindex.Screens.text;
import static com.qualeza.sindex.Screens.texts;
import static com.qualeza.sindex.Screens.waitForText;
import static com.qualeza.sindex.Screens.waitToast;
import static com.qualeza.sindex.biz.order.OrderCommitTest.addAddress;
import static com.qualeza.sindex.biz.order.OrderCommitTest.secondForm;
import static com.qualeza.sindex.biz.order.OrderCommitTest.submitted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;
import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.WebActivity;
import com.qualeza.sindex.biz.brandNew.product.ProductDetailActivity;
import com.qualeza.sindex.biz.frame.FrameActivity;
import com.qualeza.sindex.biz.order.second.SecondCommitActivity;
import com.qualeza.sindex.biz.personal.address.pick.PickAddressActivity;
import com.qualeza.sindex.model.order.detail.OrderPayRsp;
import com.qualeza.sindex.model.order.detail.TrackBean;
import com.qualeza.sindex.model.personal.address.AddressBean;
import com.qualeza.sindex.model.user.User;
import com.qualeza.sindex.net.account.SignWehuaRequest;
import com.qualeza.sindex.net.account.address.AddressListRequest;
import com.qualeza.sindex.net.api.order.SellerShipRequest;
import com.qualeza.sindex.server.Backend;
import com.qualeza.sindex.utils.IntentNavigator;
import com.qualeza.sindex.view.dialog.pay.PayDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 7-9: an order's detail and actions, paying it, and the seller shipping it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class OrderDetailTest {

    /**
     * Main screen launched in setUp; open and the sign-in tests start detail screens from it
     * through IntentNavigator.
     */
    private FrameActivity frame;

    @Before
    public void setUp() throws Exception {
        // The backend must be up before the app launches, so that the first screens' requests have
        // something to reach.
        Backend.start();
        frame = Screens.launchApp();
    }

    @After
    public void tearDown() {
        // With this flag off, the payment screen answers with a failure, as the first card pay in
        // the installment test shows. Resetting it keeps a test that turned it on from changing
        // the next test.
        Pingpp.setPaidByTest(false);
        Screens.stopBackend();
    }

    /** The buyer's unpaid order for the second-hand Air Force 1 (¥399), as the order form opens it. */
    private static OrderDetailActivity unpaidOrder() {
        Screens.signIn(Screens.BUYER, Screens.BUYER_PASSWORD);
        // The order form needs an address on file, and the detail later shows it under the
        // receiver.
        addAddress("李小明");
        // Submits the form for listing 1009 and returns the detail screen that submitting opens.
        return submitted(secondForm("1009"), R.id.second_order_btn_submit);
    }

    private OrderDetailActivity open(int orderId) {
        // Goes through the same navigator the app uses instead of building the intent by hand.
        IntentNavigator.openOrderDetail(frame, orderId);
        OrderDetailActivity order = Screens.next(frame, OrderDetailActivity.class);
        // The detail loads asynchronously, so an empty product name means the order has not
        // arrived yet; waiting on it keeps callers from reading blank fields.
        Screens.waitFor(() -> ((TextView) order.findViewById(R.id.order_detail_text_name)).length() > 0);
        return order;
    }

    private static int id(Activity order) {
        // The id is read back from the screen's own intent extra, so 0 means the screen was
        // started without one.
        return order.getIntent().getIntExtra("orderId", 0);
    }

    private static String status(Activity order) {
        return text(order, R.id.order_detail_text_title);
    }

    private static void awaitStatus(Activity order, String status) {
        // The title text is the only status source, so this polls until the title equals the
        // expected string exactly.
        Screens.waitFor(() -> status.equals(status(order)));
    }

    /** Opens the pay dialog, picks the way and pays. */
    private static void pay(Activity order, int way) {
        order.findViewById(R.id.order_detail_btn_pay).performClick();
        // The pay dialog appears only after the screen has fetched the pay info, so its radios are
        // touched only once it is showing.
        Screens.waitFor(() -> Screens.latestDialog() != null && Screens.latestDialog().isShowing());
        Dialog dialog = Screens.latestDialog();
        ((RadioButton) dialog.findViewById(way)).setChecked(true);
        dialog.findViewById(R.id.dialog_pay_btn_pay).performClick();
    }

    /** An unpaid order opened on its own screen, whose pause and resume a test drives, with a union pay started. */
    private static ActivityController<OrderDetailActivity> unionPayStarted() {
        // setup runs create, start and resume; the controller is kept so that tests can pause and
        // resume the screen, which is when it reloads.
        ActivityController<OrderDetailActivity> screen = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("orderId", id(unpaidOrder()))).setup();
        awaitStatus(screen.get(), "待付款");
        pay(screen.get(), R.id.dialog_pay_btn_union);
        // A new charge id on the backend shows that the union pay request went through; settle
        // then lets the rest of the queued work finish.
        Screens.waitFor(() -> Backend.lastChargeId() != null);
        Screens.settle();
        return screen;
    }

    /** The Ping++ screen the order opened, run to its answer, which goes back to the order. */
    private static void payScreen(Activity order) {
        // A one-slot array lets the lambda record the intent, because a captured local must stay
        // effectively final.
        Intent[] started = {null};
        Screens.waitFor(() -> {
            // Each call takes the next started intent off the queue, so intents for other
            // activities are dropped while this waits for the PaymentActivity one.
            ShadowActivity.IntentForResult next = shadowOf(order).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent().getClassName().equals(PaymentActivity.class.getName())) {
                started[0] = next.intent;
            }
            return started[0] != null;
        });
        // Builds the payment screen from the exact intent that was started, and feeds its result
        // back to the order screen.
        answer(order, Robolectric.buildActivity(PaymentActivity.class, started[0]).setup().get());
    }

    @Test
    public void buyerCopiesTheNumberCancelsTheUnpaidOrderAndDeletesIt() {
        OrderDetailActivity order = unpaidOrder();
        // A new order shows the unpaid status, the address, the listing's size and condition, and
        // the price 399 both as the amount paid and on the pay button.
        assertTrue(shown(order).containsAll(Arrays.asList("待付款", "订单已提交，等待买家付款", "上海市上海市徐汇区漕溪北路1号\n李小明  13911112222",
                "Air Force 1 '07 White", "41码", "九成新，无原盒", "否", "实付款：¥399", "立即支付 ¥399")));
        order.findViewById(R.id.order_detail_btn_copy).performClick();
        assertEquals("已复制到剪贴板", snackbar(order));
        String number = text(order, R.id.order_detail_text_number);
        ClipboardManager clipboard = (ClipboardManager) order.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the same text as the number field into the clipboard's first item.
        assertEquals(number, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        order.findViewById(R.id.order_detail_btn_cancel).performClick();
        Dialog confirm = Screens.latestDialog();
        assertTrue(texts(dialog()).contains("确定要取消订单吗？"));
        // Only the dialog's positive button cancels; the order then moves to 已关闭 and offers the
        // delete button used below.
        confirm.findViewById(R.id.base_dialog_positive).performClick();
        awaitStatus(order, "已关闭");
        waitToast("订单已取消");
        assertTrue(shown(order).contains("订单已取消"));

        order.findViewById(R.id.stub_order_delete_btn).performClick();
        Screens.waitFor(order::isFinishing);
        // Deleting finishes the screen with RESULT_OK rather than just closing it.
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
        waitToast("订单已删除");
    }

    @Test
    public void balancePayMarksTheOrderPaid() {
        OrderDetailActivity order = unpaidOrder();
        order.findViewById(R.id.order_detail_btn_pay).performClick();
        Screens.waitFor(() -> Screens.latestDialog() != null && Screens.latestDialog().isShowing());
        // Before paying, the dialog lists every way with the total of 399.00, and the balance row
        // shows the available amount.
        assertTrue(texts(dialog()).containsAll(Arrays.asList(
                "¥399.00", "分期付款", "支付宝", "微信支付", "余额支付（可用¥5000.0）", "银联支付", "银联分期")));
        // The leka radio is the default choice, so each pay() call must check the wanted radio
        // explicitly.
        assertTrue(((RadioButton) Screens.latestDialog().findViewById(R.id.dialog_pay_btn_leka)).isChecked());
        // The dialog is closed so that pay() starts from a fresh one.
        Screens.latestDialog().dismiss();

        // Balance pay needs no outside screen, so the status moves straight from 待付款 to 待发货.
        pay(order, R.id.dialog_pay_btn_balance);
        awaitStatus(order, "待发货");
        waitToast("订单支付成功");
        assertTrue(shown(order).contains("买家已通过余额付款，等待卖家发货"));
    }

    @Test
    public void installmentAndCardPayStayUnpaidUntilTheVendorReportsTheChargePaid() {
        OrderDetailActivity order = unpaidOrder();
        pay(order, R.id.dialog_pay_btn_leka);
        // The leka way ends in a service-unavailable toast and never creates a paid order.
        waitToast("服务暂不可用");
        assertEquals("待付款", status(order));

        pay(order, R.id.dialog_pay_btn_alipay);
        // With the test flag off, the payment screen answers with a failure and the status stays
        // unpaid.
        payScreen(order);
        waitToast("订单支付失败，请重新支付!");
        assertEquals("待付款", status(order));

        Pingpp.setPaidByTest(true);
        // The failed charge id is kept so that the wait below can tell when the wechat pay has
        // created a new charge.
        String failed = Backend.lastChargeId();
        pay(order, R.id.dialog_pay_btn_wechat);
        Screens.waitFor(() -> !failed.equals(Backend.lastChargeId()));
        // The charge is marked paid on the backend before the payment screen answers, so the
        // reload after its answer finds the order paid and the timeline names wx as the way.
        assertTrue(Backend.payCharge(Backend.lastChargeId()));
        payScreen(order);
        waitToast("订单支付成功! ");
        awaitStatus(order, "待发货");
        assertTrue(shown(order).contains("买家已通过wx付款，等待卖家发货"));
    }

    @Test
    public void unionPayReloadsTheOrderWhenTheBuyerComesBack() {
        ActivityController<OrderDetailActivity> screen = unionPayStarted();
        OrderDetailActivity order = screen.get();
        // Returning while the charge is still unpaid reloads the screen without moving the status.
        screen.pause().resume();
        Screens.waitFor(() -> true);
        assertEquals("待付款", status(order));

        String charge = Backend.lastChargeId();
        // A second union charge is paid on the backend this time, so the next return must reload
        // the screen to 待发货.
        pay(order, R.id.dialog_pay_btn_union);
        Screens.waitFor(() -> !charge.equals(Backend.lastChargeId()));
        Screens.settle();
        assertTrue(Backend.payCharge(Backend.lastChargeId()));
        screen.pause().resume();
        awaitStatus(order, "待发货");
    }

    @Test
    public void orderShippedWhileTheBuyerPaidReloadsTwiceOnReturnAndStillTakesTheReceipt() {
        ActivityController<OrderDetailActivity> screen = unionPayStarted();
        OrderDetailActivity order = screen.get();
        // Covers a race: the seller ships while the buyer's payment screen is still open, so two
        // reloads (the payment answer and the resume) both meet an already shipped order.
        int orderId = id(order);
        String union = Backend.lastChargeId();
        Pingpp.setPaidByTest(true);
        pay(order, R.id.dialog_pay_btn_alipay);
        Screens.waitFor(() -> !union.equals(Backend.lastChargeId()));
        assertTrue(Backend.payCharge(Backend.lastChargeId()));
        Screens.signIn(Screens.SELLER, Screens.SELLER_PASSWORD);
        addAddress("王仓库");
        // The seller's first saved address becomes the return address; its id goes to the ship
        // request as a string.
        int returnTo = ((List<AddressBean>) Screens.call(new AddressListRequest()).parseBody(AddressListRequest.class)).get(0).id;
        Screens.call(new SellerShipRequest(orderId, "SF1234567890", "" + returnTo));
        Screens.signIn(Screens.BUYER, Screens.BUYER_PASSWORD);

        payScreen(order);
        // The status skips 待发货 and lands on 待收货, because the shipment was recorded before the
        // payment screen answered.
        awaitStatus(order, "待收货");
        screen.pause().resume();
        Screens.settle();
        // After both reloads the receipt button must still work and complete the order.
        order.findViewById(R.id.stub_order_receipt_btn).performClick();
        awaitStatus(order, "已完成");
    }

    @Test
    public void sellerShipsWithAnExpressNumberAndReturnAddressThenTheBuyerConfirmsReceipt() {
        OrderDetailActivity paid = unpaidOrder();
        pay(paid, R.id.dialog_pay_btn_balance);
        awaitStatus(paid, "待发货");

        Screens.signIn(Screens.SELLER, Screens.SELLER_PASSWORD);
        addAddress("王仓库");
        OrderDetailActivity order = open(id(paid));
        // The seller sees a service fee of 19.95, which is 5% of 399, and an income of 399 − 19.95
        // = 379.05, along with the return address added above.
        assertTrue(shown(order).containsAll(Arrays.asList("服务费", "¥19.95", "实际收入：¥379.05", "上海市浦东新区鉴定路1号", "去发货")));
        order.findViewById(R.id.stub_order_ship_btn).performClick();
        Dialog ship = Screens.latestDialog();
        ship.findViewById(R.id.dialog_ship_btn_submit).performClick();
        // Submitting without an express number gives a tip and leaves the dialog open.
        waitToast("请填写快递单号");
        assertTrue(ship.isShowing());
        // The test keeps using the dialog found first, so tapping the ship button again is
        // expected to show that same dialog, with its fields kept.
        order.findViewById(R.id.stub_order_ship_btn).performClick();
        ((EditText) ship.findViewById(R.id.dialog_ship_edit_number)).setText("SF1234567890");
        ship.findViewById(R.id.dialog_ship_btn_submit).performClick();
        // A number alone is still refused until a return address has been picked.
        waitToast("请确认回寄地址");
        assertTrue(ship.isShowing());

        order.findViewById(R.id.stub_order_ship_btn).performClick();
        // The return address is chosen in PickAddressActivity, and answer hands the picker's
        // result back to the order screen, which fills it into the dialog.
        ship.findViewById(R.id.dialog_ship_layout_return).performClick();
        PickAddressActivity picker = Screens.next(order, PickAddressActivity.class);
        waitForText(picker, "王仓库");
        tap(picker, "王仓库");
        answer(order, picker);
        order.findViewById(R.id.stub_order_ship_btn).performClick();
        ship.findViewById(R.id.dialog_ship_btn_submit).performClick();
        awaitStatus(order, "待收货");
        waitToast("发货成功");
        assertTrue(shown(order).containsAll(Arrays.asList("卖家已发货，快递单号 SF1234567890", "回寄地址")));
        // Once the order is shipped, the ship button's label is gone from the screen.
        assertEquals(-1, shown(order).indexOf("去发货"));
        order.findViewById(R.id.item_order_express_view_logistics).performClick();
        Intent logistics = shadowOf(order).getNextStartedActivity();
        // The logistics link starts a screen whose title extra is 查看物流.
        assertEquals("查看物流", logistics.getStringExtra("title"));
        order.findViewById(R.id.order_detail_layout_product).performClick();
        // Tapping the product block opens the listing's product detail with productId "4".
        assertEquals("4", Screens.next(order, ProductDetailActivity.class).getIntent().getStringExtra("productId"));

        Screens.signIn(Screens.BUYER, Screens.BUYER_PASSWORD);
        // The buyer opens the same order afresh, so the shipped state comes from the backend, not
        // from the seller's screen.
        OrderDetailActivity received = open(id(paid));
        received.findViewById(R.id.stub_order_receipt_btn).performClick();
        awaitStatus(received, "已完成");
        assertTrue(shown(received).contains("买家已确认收货，交易完成"));
        received.findViewById(R.id.stub_order_delete_btn).performClick();
        Screens.waitFor(received::isFinishing);
    }

    @Test
    public void buyerAcceptsTheDefectTheAppraisalFoundAndTheOrderGoesOnToDelivery() {
        Screens.signIn(Screens.BUYER, Screens.BUYER_PASSWORD);
        // Order 901 is served waiting on the buyer's answer to the appraisal's defect note, with
        // the note's content shown under the timeline text.
        OrderDetailActivity order = open(901);
        assertTrue(shown(order).containsAll(Arrays.asList("细节确认", "Air Max 90 Infrared", "鉴定中心发现细节问题，请确认是否接受\n左脚鞋头有轻微折痕")));
        // Accepting sends the order on to delivery, and the timeline gains rows for the acceptance
        // and the dispatch.
        tap(order, "接受");
        awaitStatus(order, "待收货");
        waitToast("已提交");
        assertTrue(shown(order).containsAll(Arrays.asList("买家已接受", "买家接受瑕疵，已发往买家")));
    }

    /**
     * Builds one defect row for the timeline, with fixed text and time, the given confirm content,
     * and one photo per image name.
     */
    private static TrackBean defect(String content, String... images) {
        TrackBean row = new TrackBean();
        row.type = TrackBean.DEFECT;
        row.text = "鉴定中心发现细节问题，请确认是否接受";
        row.md = "05-01";
        row.hm = "10:00";
        row.confirm_content = content;
        row.confirm_images = Arrays.asList(images);
        return row;
    }

    @Test
    public void eachDefectRowOfTheTimelineShowsItsOwnPhotos() {
        Screens.signIn(Screens.BUYER, Screens.BUYER_PASSWORD);
        OrderDetailActivity order = open(901);
        // The timeline is found by its ScheduleAdapter, since the screen has more than one
        // RecyclerView.
        RecyclerView timeline = Screens.all(Screens.root(order), RecyclerView.class).stream()
                .filter(list -> list.getAdapter() instanceof ScheduleAdapter).findFirst().get();
        // Two rows with one and two photos replace the loaded adapter, so each row's photo list
        // must come from its own bean.
        timeline.setAdapter(new ScheduleAdapter(Arrays.asList(defect("左脚鞋头有轻微折痕", "flaw-1.png"),
                defect("右脚鞋跟开胶", "flaw-2.png", "flaw-3.png"))));
        // Lays out the screen so that both view holders exist before they are looked up.
        Screens.frames(Screens.root(order));
        for (int row = 0; row < 2; row++) {
            RecyclerView photos = timeline.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.item_order_defect_recycler);
            // Row 0 must hold 1 photo and row 1 must hold 2; equal counts would mean the rows
            // share one photo list.
            assertEquals(row + 1, photos.getAdapter().getItemCount());
        }
    }

    @Test
    public void weHuaPayIsOfferedOnceItsContractIsSignedAndOpensItsPayPage() {
        Screens.signIn("13900000003", "wehua123");
        // Signing the contract first is what makes the 微花支付 way appear in the dialog.
        Screens.call(new SignWehuaRequest());
        addAddress("张微花");
        OrderDetailActivity order = submitted(secondForm("1009"), R.id.second_order_btn_submit);
        order.findViewById(R.id.order_detail_btn_pay).performClick();
        Screens.waitFor(() -> Screens.latestDialog() != null && Screens.latestDialog().isShowing());
        tap(dialog(), "微花支付");
        // The three-instalment figure is 399 / 3 = 133 per instalment, with the available limit
        // shown above it.
        assertTrue(texts(dialog()).containsAll(Arrays.asList("可用额度：¥3000.0", "3期 ¥133/期")));
        Screens.latestDialog().findViewById(R.id.dialog_pay_btn_pay).performClick();
        Screens.waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
        String page = Screens.started(order, WebActivity.class).getStringExtra("url");
        // This way opens a WebActivity on the backend's /pay/ page instead of the Ping++ screen.
        assertTrue(page, page.startsWith(Backend.baseUrl() + "/pay/"));
    }

    @Test
    public void payDialogOpensOnTheFirstWayOfferedAndShowsThatWaysTotal() {
        OrderPayRsp rsp = new OrderPayRsp();
        rsp.total_cost = 399;
        rsp.ixlelor_total_cost = 419;
        // One empty list serves all three repayment fields, so no instalment rows are built.
        rsp.fql_repayments = rsp.wei_hua_repayments = rsp.china_ums_repayments = new ArrayList<>();
        rsp.support_ixlelor = true;
        rsp.pay_way_enabled = Arrays.asList(0, 1, 2, 3, 4);
        new PayDialog(frame).setResponse(rsp).show();
        // With support_ixlelor on and way 0 first, the dialog shows ixlelor_total_cost, so 419.00
        // rather than 399.00.
        assertTrue(texts(dialog()).contains("¥419.00"));

        rsp.support_ixlelor = false;
        // With 5 listed first, the dialog opens on the pay_radio_weflower radio and shows
        // total_cost, 399.00.
        rsp.pay_way_enabled = Arrays.asList(5, 0);
        new PayDialog(frame).setResponse(rsp).show();
        assertTrue(((RadioButton) Screens.latestDialog().findViewById(R.id.pay_radio_weflower)).isChecked());
        assertTrue(texts(dialog()).contains("¥399.00"));
    }

    @Test
    public void buckleListingsOrderHasNoPaidServicesAndItsReceiptAsksAboutTheBuckle() {
        Screens.signIn(Screens.BUYER, Screens.BUYER_PASSWORD);
        addAddress("李小明");
        SecondCommitActivity form = secondForm("1012");
        // The form for listing 1012 offers no paid services such as deep cleaning.
        assertFalse(shown(form).contains("深度清洗"));
        OrderDetailActivity order = submitted(form, R.id.second_order_btn_submit);
        // The detail shows the listing's buckle code.
        assertTrue(shown(order).contains("带扣编码：ZT20240168"));
        pay(order, R.id.dialog_pay_btn_balance);
        awaitStatus(order, "待发货");

        Screens.signIn(Screens.SELLER, Screens.SELLER_PASSWORD);
        addAddress("王仓库");
        int returnTo = ((List<AddressBean>) Screens.call(new AddressListRequest()).parseBody(AddressListRequest.class)).get(0).id;
        Screens.call(new SellerShipRequest(id(order), "SF1234567890", "" + returnTo));
        Screens.signIn(Screens.BUYER, Screens.BUYER_PASSWORD);
        OrderDetailActivity received = open(id(order));
        received.findViewById(R.id.stub_order_receipt_btn).performClick();
        // The receipt on this order first asks the buyer to check that the buckle is intact; the
        // order completes only after 确认 is tapped.
        assertTrue(texts(dialog()).contains("该商品带有防伪扣，请确认防伪扣完好后再确认收货"));
        tap(dialog(), "确认");
        awaitStatus(received, "已完成");
    }

    @Test
    public void orderDetailNeedsTheBuyerOrSellerSignedIn() {
        int orderId = id(unpaidOrder());
        User.logout();
        // A signed-out user still gets the screen started, but it answers with a sign-in toast.
        IntentNavigator.openOrderDetail(frame, orderId);
        Screens.next(frame, OrderDetailActivity.class);
        waitToast("请先登录");

        // An account that is neither buyer nor seller of the order is told the order does not
        // exist, and the title stays empty.
        Screens.signIn("13800000000", "service338");
        IntentNavigator.openOrderDetail(frame, orderId);
        OrderDetailActivity other = Screens.next(frame, OrderDetailActivity.class);
        waitToast("订单不存在");
        assertEquals("", status(other));
    }
}
