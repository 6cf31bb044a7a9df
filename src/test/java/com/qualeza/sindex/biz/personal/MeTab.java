package com.qualeza.sindex.biz.personal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.frame.FrameActivity;
import com.qualeza.sindex.biz.personal.coupon.CouponActivity;
import com.qualeza.sindex.biz.personal.coupon.CouponExchangeActivity;
import com.qualeza.sindex.model.order.submit.IdBean;
import com.qualeza.sindex.model.personal.address.AddressBean;
import com.qualeza.sindex.net.ApiResponse;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.account.address.AddressListRequest;
import com.qualeza.sindex.net.account.address.SaveAddressRequest;
import com.qualeza.sindex.net.api.order.CreateOrderRequest;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Set-up shared by the tests of the "me" tab's screens (personal jobs 21-39). */
final class MeTab {

    private MeTab() {
    }

    /** The app started and signed in as the given account, showing the "me" tab. */
    static FrameActivity signedIn(String name, String password) {
        FrameActivity frame = Screens.launchApp();
        Screens.signIn(name, password);
        ((ViewPager) frame.findViewById(R.id.mViewPager)).setCurrentItem(3);
        return frame;
    }

    /** Taps a row of the "me" tab (or of any screen) and starts the screen it opens. */
    static <T extends Activity> ActivityController<T> tap(Activity from, int rowId, Class<T> type) {
        from.findViewById(rowId).performClick();
        return start(from, type);
    }

    /** Starts the activity the given one started last, keeping its controller for resume/result. */
    static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup();
    }

    /** The intent of the screen the given one started last, which must be of the given type. */
    static Intent started(Activity from, Class<? extends Activity> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return intent;
    }

    /** Goes away to another screen and comes back, as the user does with Back. */
    static void comeBack(ActivityController<?> screen) {
        screen.pause().stop().restart().start().resume();
    }

    static boolean shows(Activity activity, String text) {
        return Screens.texts(Screens.root(activity)).contains(text);
    }

    static void waitShows(Activity activity, String text) {
        Screens.waitFor(() -> shows(activity, text));
    }

    /** Waits until a snackbar with the text shows (letting the previous one animate away). */
    static void waitSnackbar(Activity activity, String text) {
        Screens.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return snackbars(Screens.root(activity), text);
        });
    }

    private static boolean snackbars(View view, String text) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text && view.isShown()
                && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (snackbars(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static void waitToast(String text) {
        Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Exchanges a coupon code through the coupon screens of the "me" tab, as the user does. */
    static void exchangeCoupon(FrameActivity frame, String code) {
        Activity coupons = tap(frame, R.id.mLayoutCoupon, CouponActivity.class).get();
        Activity exchange = tap(coupons, R.id.coupon_btn_exchange, CouponExchangeActivity.class).get();
        ((EditText) exchange.findViewById(R.id.coupon_exchange_edit)).setText(code);
        exchange.findViewById(R.id.coupon_exchange_btn).performClick();
        waitToast("兑换成功");
    }

    /** Sends a request with the app's network client, as a screen of another area would, and returns the answer. */
    static ApiResponse call(BaseRequest<?> request) {
        AtomicReference<ApiResponse> answer = new AtomicReference<>();
        NetClient.requestNet((code, response, from) -> answer.set(response), request);
        Screens.waitFor(() -> answer.get() != null);
        return answer.get();
    }

    /**
     * The signed-in user orders the seller's Air Jordan 1 High OG Chicago, size 42 (the seed's first ask, ¥1899),
     * to a new address, and returns the unpaid order's id.
     */
    static int placeOrder() {
        AddressBean address = new AddressBean();
        address.receiver_first_name = "";
        address.receiver_last_name = "李四";
        address.province = "上海市";
        address.city = "上海市";
        address.district = "徐汇区";
        address.address = "漕溪北路1号";
        address.cellphone = Screens.BUYER;
        call(new SaveAddressRequest(address));
        ApiResponse list = call(new AddressListRequest());
        int addressId = ((List<AddressBean>) list.parseBody(AddressListRequest.class)).get(0).id;
        ApiResponse order = call(new CreateOrderRequest("1001", "" + addressId, 0, 0, ""));
        return ((IdBean) order.parseBody(CreateOrderRequest.class)).id;
    }

    /** Pulls the list down to refresh it (the gesture's end: the layout calls its listener). */
    static void pull(SwipeRefreshLayout layout) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
