/*
 * Checks the brand-new and second-hand order forms against the running backend. addAddress saves
 * an address through its request. buy and orderForm go from a product's size picker to a form
 * whose preview has loaded, and secondForm opens a second-hand form for a listing. pickAddress and
 * pickCoupon round-trip through their picker screens, and submitted ticks the protocol and waits
 * for the order detail. Tests check the totals the forms show, the checks made before submitting,
 * and the resulting order.
 */
package com.qualeza.sindex.biz.order;

import static com.qualeza.sindex.Screens.answer;
import static com.qualeza.sindex.Screens.call;
import static com.qualeza.sindex.Screens.dialog;
import static com.qualeza.sindex.Screens.product;
import static com.qualeza.sindex.Screens.shown;
import static com.qualeza.sindex.Screens.snackbar;
import static com.qualeza.sindex.Screens.tap;
import static com.qualeza.sindex.Screens.waitForText;
import static com.qualeza.sindex.Screens.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.WebActivity;
import com.qualeza.sindex.biz.brandNew.product.ProductDetailActivity;
import com.qualeza.sindex.biz.order.detail.OrderDetailActivity;
import com.qualeza.sindex.biz.order.second.SecondCommitActivity;
import com.qualeza.sindex.biz.personal.address.pick.PickAddressActivity;
import com.qualeza.sindex.biz.personal.coupon.CouponPickActivity;
import com.qualeza.sindex.biz.personal.user.LoginActivity;
import com.qualeza.sindex.model.personal.address.AddressBean;
import com.qualeza.sindex.model.user.User;
import com.qualeza.sindex.net.account.address.SaveAddressRequest;
import com.qualeza.sindex.net.account.coupon.ExchangeCouponRequest;
import com.qualeza.sindex.server.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Jobs 5 and 6: the brand-new and the second-hand order forms. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class OrderCommitTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Screens.launchApp();
    }

    @After
    public void tearDown() {
        Screens.stopBackend();
    }

    /** Saves an address in Shanghai for the signed-in user, as the address screen does. */
    public static void addAddress(String name) {
        AddressBean address = new AddressBean();
        // The first character becomes the first name and the rest the last name, so a
        // three-character name splits into 1 and 2. An empty name throws at substring.
        address.receiver_first_name = name.substring(0, 1);
        address.receiver_last_name = name.substring(1);
        address.province = "上海市";
        address.city = "上海市";
        address.district = "徐汇区";
        address.address = "漕溪北路1号";
        address.cellphone = "13911112222";
        // Saved straight through the request for the signed-in user, so the address is on the
        // account before any form or picker opens.
        call(new SaveAddressRequest(address));
    }

    /** The product screen's buy button, a size in the picker, then its buy button. */
    private static ProductDetailActivity buy(String productId, String size) {
        ProductDetailActivity product = product(productId);
        TextView name = product.findViewById(R.id.product_detail_name);
        // Buy is tapped only once the name shows, meaning the detail has loaded.
        Screens.waitFor(() -> name.length() > 0);
        product.findViewById(R.id.product_detail_btn_buy).performClick();
        Screens.waitFor(() -> Screens.latestDialog() != null && Screens.latestDialog().isShowing());
        // The dialog is kept in a variable before the size tap, and its own buy button is clicked
        // through that reference.
        Dialog sizes = Screens.latestDialog();
        tap(dialog(), size);
        sizes.findViewById(R.id.dialog_size_single_pick_btn_buy).performClick();
        return product;
    }

    private static OrderCommitActivity orderForm(String productId, String size) {
        OrderCommitActivity form = Screens.next(buy(productId, size), OrderCommitActivity.class);
        TextView name = form.findViewById(R.id.new_order_text_name);
        // A filled name means the form's preview has arrived, and callers rely on this before
        // reading totals.
        Screens.waitFor(() -> name.length() > 0);
        return form;
    }

    public static SecondCommitActivity secondForm(String requestId) {
        SecondCommitActivity form = Robolectric.buildActivity(SecondCommitActivity.class,
                new Intent().putExtra("requestId", requestId)).setup().get();
        TextView name = form.findViewById(R.id.second_order_text_name);
        Screens.waitFor(() -> name.length() > 0);
        return form;
    }

    /** Opens the address picker from the form, taps the address of this name and hands it back. */
    private static void pickAddress(OrderCommitActivity form, String name) {
        form.findViewById(R.id.new_order_layout_address).performClick();
        PickAddressActivity picker = Screens.next(form, PickAddressActivity.class);
        waitForText(picker, name);
        tap(picker, name);
        // The picker's result is passed back to the form by answer, which sets the form's address.
        answer(form, picker);
    }

    /** Ticks the buyer protocol and submits; the form opens the new order. */
    public static OrderDetailActivity submitted(Activity form, int button) {
        tap(form, "阅读并同意《买家协议》");
        form.findViewById(button).performClick();
        // Waits for the form to finish. Then it opens the order detail the form started and waits
        // until the order's name has loaded.
        Screens.waitFor(form::isFinishing);
        OrderDetailActivity detail = Screens.next(form, OrderDetailActivity.class);
        TextView name = detail.findViewById(R.id.order_detail_text_name);
        Screens.waitFor(() -> name.length() > 0);
        return detail;
    }

    private static void pickCoupon(Activity form, int row, String amount) {
        form.findViewById(row).performClick();
        CouponPickActivity picker = Screens.next(form, CouponPickActivity.class);
        if (amount == null) {
            // A null amount clicks the stub row's checkbox instead of an amount, which chooses no
            // coupon.
            picker.findViewById(R.id.stub_coupon_cb).performClick();
        } else {
            tap(picker, amount);
        }
        answer(form, picker);
    }

    @Test
    public void brandNewOrderFromTheSizePickerBecomesAnUnpaidOrder() {
        Screens.signIn(Screens.BUYER, Screens.BUYER_PASSWORD);
        addAddress("李小明");
        OrderCommitActivity form = orderForm("1", "43");
        // 1799 for the shoe plus ¥20 gives 1819.0. No coupon is available yet.
        assertTrue(shown(form).containsAll(Arrays.asList("全新订单", "李小明", "Air Jordan 1 High OG Chicago", "43码", "¥1799", "¥20",
                "暂无可用优惠券", "实付款：¥1819.0", "无要求")));
        tap(form, "无要求");
        form.findViewById(R.id.new_order_btn_submit).performClick();
        // The first submit is refused because the protocol is not ticked yet.
        assertEquals("请先阅读并同意《买家协议》", snackbar(form));

        OrderDetailActivity order = submitted(form, R.id.new_order_btn_submit);
        // The new order is unpaid and shows the same total, written ¥1819 without the decimal.
        assertTrue(shown(order).containsAll(Arrays.asList("待付款", "43码", "实付款：¥1819", "原鞋盒直接发货", "立即支付 ¥1819")));
    }

    @Test
    public void orderFormNeedsLoginAndAnAddress() {
        User.logout();
        ProductDetailActivity product = buy("1", "43");
        // Signed out, the picker's buy button starts sign-in instead of the form.
        assertEquals(LoginActivity.class.getName(), shadowOf(product).getNextStartedActivity().getComponent().getClassName());

        Screens.signIn(Screens.BUYER, Screens.BUYER_PASSWORD);
        OrderCommitActivity form = orderForm("1", "43");
        assertTrue(shown(form).contains("请选择收货地址"));
        form.findViewById(R.id.new_order_layout_coupon).performClick();
        // With no coupon the row only shows a snackbar, and with no address submit is refused.
        assertEquals("暂无可用优惠券", snackbar(form));
        form.findViewById(R.id.new_order_btn_submit).performClick();
        assertEquals("请填写收货地址", snackbar(form));

        addAddress("李小明");
        pickAddress(form, "李小明");
        // The order shows the picked address joined with the receiver's name and phone.
        assertTrue(shown(submitted(form, R.id.new_order_btn_submit)).contains("上海市上海市徐汇区漕溪北路1号\n李小明  13911112222"));
    }

    @Test
    public void formWhosePreviewFailedIgnoresTheCouponRowAndSubmit() {
        Screens.signIn(Screens.SELLER, Screens.SELLER_PASSWORD);
        addAddress("王仓库");
        OrderCommitActivity form = Screens.next(buy("1", "43"), OrderCommitActivity.class);
        // The seller is buying its own listing, so the preview fails with this toast. The coupon
        // row, the address pick and submit must then leave the form open.
        waitToast("不能购买自己出售的商品");
        form.findViewById(R.id.new_order_layout_coupon).performClick();
        pickAddress(form, "王仓库");
        form.findViewById(R.id.new_order_btn_submit).performClick();
        // Lets pending work run before checking that the form did not finish.
        Screens.settle();
        assertFalse(form.isFinishing());
    }

    @Test
    public void couponComesOffTheTotalUnlessThePriceIsBelowItsThreshold() {
        Screens.signIn(Screens.BUYER, Screens.BUYER_PASSWORD);
        addAddress("李小明");
        // Exchanging the coupon first gives the buyer a ¥100 coupon to pick.
        call(new ExchangeCouponRequest("SNKR100", 0));
        OrderCommitActivity cheap = orderForm("2", "41");
        pickCoupon(cheap, R.id.new_order_layout_coupon, "¥100");
        // Shoe 2 in size 41 falls below the coupon's threshold. It is flagged and the total stays
        // ¥1119.0 with no discount.
        assertTrue(shown(cheap).containsAll(Arrays.asList("不满足使用条件，请重新选择", "实付款：¥1119.0")));
        assertTrue(shown(submitted(cheap, R.id.new_order_btn_submit)).contains("实付款：¥1119"));

        OrderCommitActivity form = orderForm("1", "43");
        assertTrue(shown(form).contains("1张可用"));
        pickCoupon(form, R.id.new_order_layout_coupon, "¥100");
        // Shoe 1 in size 43 qualifies: 1819 − 100 = 1719.0, and the order shows a −¥100.0 line.
        assertTrue(shown(form).containsAll(Arrays.asList("¥100", "实付款：¥1719.0")));
        assertTrue(shown(submitted(form, R.id.new_order_btn_submit)).containsAll(Arrays.asList("-¥100.0", "实付款：¥1719")));
    }

    @Test
    public void secondHandOrderAddsTheCheckedServicesAndTheCoupon() {
        Screens.signIn(Screens.BUYER, Screens.BUYER_PASSWORD);
        addAddress("李小明");
        call(new ExchangeCouponRequest("NEW50", 0));
        SecondCommitActivity form = secondForm("1008");
        assertTrue(shown(form).containsAll(Arrays.asList("二手订单", "¥1299", "深度清洗", "鞋型修复", "实付款：¥1299", "无要求")));
        RecyclerView services = form.findViewById(R.id.second_order_recycler_service);
        ((CheckBox) services.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_service_cb)).performClick();
        // Checking the first service adds 39: 1299 + 39 = 1338.0.
        assertTrue(shown(form).contains("实付款：¥1338.0"));
        pickCoupon(form, R.id.second_order_layout_coupon, "¥50");
        // The ¥50 coupon brings the total down to 1288.0.
        assertTrue(shown(form).contains("实付款：¥1288.0"));
        ((CheckBox) services.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_service_cb)).performClick();
        // The second service adds 59: 1288 + 59 = 1347.0.
        assertTrue(shown(form).contains("实付款：¥1347.0"));
        pickCoupon(form, R.id.second_order_layout_coupon, null);
        // Choosing no coupon puts the 50 back for 1397.0. Picking ¥50 again returns the total to
        // 1347.
        assertTrue(shown(form).contains("实付款：¥1397.0"));
        pickCoupon(form, R.id.second_order_layout_coupon, "¥50");
        tap(form, "无要求");

        form.findViewById(R.id.second_order_text_service).performClick();
        // The services text opens a web page.
        assertEquals(WebActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        form.findViewById(R.id.second_order_btn_submit).performClick();
        assertEquals("请先阅读并同意《买家协议》", snackbar(form));
        OrderDetailActivity order = submitted(form, R.id.second_order_btn_submit);
        // The order keeps both services, the −¥50.0 line and the 1347 total, plus the listing's
        // condition note.
        assertTrue(shown(order).containsAll(Arrays.asList("深度清洗", "鞋型修复", "-¥50.0", "实付款：¥1347", "穿过两次，鞋底轻微磨损", "原鞋盒直接发货")));
    }

    @Test
    public void secondHandSubmitTappedBeforeThePreviewStaysUsable() {
        Screens.signIn(Screens.BUYER, Screens.BUYER_PASSWORD);
        // The screen is only created, not started, so the click on submit comes before any preview
        // could load.
        ActivityController<SecondCommitActivity> screen = Robolectric.buildActivity(SecondCommitActivity.class,
                new Intent().putExtra("requestId", "1008")).create();
        View submit = screen.get().findViewById(R.id.second_order_btn_submit);
        submit.performClick();
        screen.start().resume().visible();
        waitForText(screen.get(), "¥1299");
        // The early click must not leave submit disabled once the preview arrives.
        assertTrue(submit.isEnabled());
    }

    @Test
    public void secondHandListingBoughtMeanwhileIsRefused() {
        Screens.signIn(Screens.BUYER, Screens.BUYER_PASSWORD);
        addAddress("李小明");
        SecondCommitActivity late = secondForm("1009");
        // A second form for the same listing 1009 submits first, so the form opened earlier now
        // points at a sold listing.
        submitted(secondForm("1009"), R.id.second_order_btn_submit);
        tap(late, "阅读并同意《买家协议》");
        late.findViewById(R.id.second_order_btn_submit).performClick();
        // Its submit gets the sold toast, and the form stays open.
        waitToast("该商品已售出");
        assertTrue(!late.isFinishing());
    }
}
