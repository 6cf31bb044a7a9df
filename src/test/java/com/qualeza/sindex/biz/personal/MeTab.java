/*
 * Static helpers shared by the personal-screen tests. They sign in and switch to the me tab, open
 * a screen from a row while keeping its lifecycle controller, send a screen away and back, wait
 * for snackbars, redeem a coupon through the UI, place an order through the API and fire a
 * pull-to-refresh. Screens opened with tap are real Robolectric activities built from the intent
 * the row started, so the calling screen must have issued that intent. The helpers keep no state
 * of their own.
 */
package com.qualeza.sindex.biz.personal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.frame.FrameActivity;
import com.qualeza.sindex.biz.order.OrderCommitTest;
import com.qualeza.sindex.biz.personal.coupon.CouponActivity;
import com.qualeza.sindex.biz.personal.coupon.CouponExchangeActivity;
import com.qualeza.sindex.model.order.submit.IdBean;
import com.qualeza.sindex.model.personal.address.AddressBean;
import com.qualeza.sindex.net.ApiResponse;
import com.qualeza.sindex.net.account.address.AddressListRequest;
import com.qualeza.sindex.net.api.order.CreateOrderRequest;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** Set-up shared by the tests of the "me" tab's screens (personal jobs 21-39). */
final class MeTab {

    /**
     * Not instantiable; every member is static.
     */
    private MeTab() {
    }

    /** The app started and signed in as the given account, showing the "me" tab. */
    static FrameActivity signedIn(String name, String password) {
        // The app is launched, then signed in through Screens, and only then is the main pager
        // moved to index 3, which these tests treat as the me tab.
        FrameActivity frame = Screens.launchApp();
        Screens.signIn(name, password);
        ((ViewPager) frame.findViewById(R.id.mViewPager)).setCurrentItem(3);
        return frame;
    }

    /** Taps a row of the "me" tab (or of any screen) and starts the screen it opens, keeping its controller. */
    static <T extends Activity> ActivityController<T> tap(Activity from, int rowId, Class<T> type) {
        // The click must start an activity of the requested type. Screens.started reads that
        // intent, and setup() builds the new activity from it and runs it through create, start
        // and resume.
        from.findViewById(rowId).performClick();
        return Robolectric.buildActivity(type, Screens.started(from, type)).setup();
    }

    /** Goes away to another screen and comes back, as the user does with Back. */
    static void comeBack(ActivityController<?> screen) {
        // Drives the full stop-and-restart sequence, so onRestart, onStart and onResume all run
        // again; screens that reload on resume refresh through this.
        screen.pause().stop().restart().start().resume();
    }

    /** Waits until a snackbar with the text shows (letting the previous one animate away). */
    static void waitSnackbar(Activity activity, String text) {
        Screens.waitFor(() -> {
            // Each poll advances the looper by 250 ms so that earlier snackbars can animate. A
            // snackbar text view that is still in the hierarchy but no longer shown does not
            // count, and the text must match exactly.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return Screens.all(Screens.root(activity), TextView.class).stream().anyMatch(view -> view.getId() == R.id.snackbar_text
                    && view.isShown() && text.equals(view.getText().toString()));
        });
    }

    /** Exchanges a coupon code through the coupon screens of the "me" tab, as the user does. */
    static void exchangeCoupon(FrameActivity frame, String code) {
        // Each screen is built from the intent its row started, so the frame must already be
        // showing the me tab.
        Activity coupons = tap(frame, R.id.mLayoutCoupon, CouponActivity.class).get();
        Activity exchange = tap(coupons, R.id.coupon_btn_exchange, CouponExchangeActivity.class).get();
        ((EditText) exchange.findViewById(R.id.coupon_exchange_edit)).setText(code);
        exchange.findViewById(R.id.coupon_exchange_btn).performClick();
        // Blocks until the success toast, so a code the account has already redeemed makes this
        // wait fail.
        Screens.waitToast("兑换成功");
    }

    /**
     * The signed-in user orders the seller's Air Jordan 1 High OG Chicago, size 42 (the seed's first ask, ¥1899),
     * to a new address, and returns the unpaid order's id.
     */
    static int placeOrder() {
        // Adds an address through the order-commit test's helper, then fetches the address list
        // and uses the first entry's id as the delivery address.
        OrderCommitTest.addAddress("李四");
        ApiResponse list = Screens.call(new AddressListRequest());
        int addressId = ((List<AddressBean>) list.parseBody(AddressListRequest.class)).get(0).id;
        // The order is created for ask 1001 with the fetched address id as a string; the remaining
        // arguments are passed as zero and empty.
        ApiResponse order = Screens.call(new CreateOrderRequest("1001", "" + addressId, 0, 0, ""));
        // The response body parses to an IdBean whose id is the new order's id.
        return ((IdBean) order.parseBody(CreateOrderRequest.class)).id;
    }

    /** Pulls the list down to refresh it (the gesture's end: the layout calls its listener). */
    static void pull(SwipeRefreshLayout layout) {
        try {
            // The refresh listener is read from SwipeRefreshLayout's private mListener field,
            // because the layout offers no getter for it. setRefreshing(true) comes first to
            // mirror the spinner of a real gesture, so tests can check afterwards that it was
            // turned off.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field in the library surfaces as a test failure instead of
            // being silently ignored.
            throw new AssertionError(e);
        }
    }
}
