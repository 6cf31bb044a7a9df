/*
 * Each test builds its own login screen, either from the personal tab's avatar or directly with
 * openLogin. It fills the screen through fill and then taps sign-in or a third-party icon. Results
 * are read back from toasts, snackbars, whether the screen finishes, and User.isLogin. The app is
 * always launched first. Third-party accounts are registered with ShareSDK.setTestAccount before
 * the icon is tapped.
 */
package com.qualeza.sindex.biz.personal;

import static com.qualeza.sindex.Screens.settle;
import static com.qualeza.sindex.Screens.BUYER;
import static com.qualeza.sindex.Screens.BUYER_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.frame.FrameActivity;
import com.qualeza.sindex.biz.personal.user.LoginActivity;
import com.qualeza.sindex.model.user.User;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.account.ProfileRequest;
import com.qualeza.sindex.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Collections;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import cn.sharesdk.framework.ShareSDK;

/** Signing in with account and password or through WeChat/Weibo, and the hint at the last way used. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends PersonalCase {

    /**
     * Sets both fields and the protocol box, and returns the same screen so that the click can be
     * chained. Every call overwrites all three inputs, so a later call in the same test never
     * inherits an earlier value.
     */
    private static LoginActivity fill(LoginActivity login, String name, String password, boolean agreed) {
        ((EditText) login.findViewById(R.id.login_edit_name)).setText(name);
        ((EditText) login.findViewById(R.id.login_edit_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.login_cb_protocol)).setChecked(agreed);
        return login;
    }

    private static LoginActivity openLogin() {
        // Builds a fresh login screen with no intent extras, independent of the one the personal
        // tab would start.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void guestSignsInFromThePersonalTab() {
        FrameActivity frame = personalTab(Screens.launchApp());
        frame.findViewById(R.id.mImageAvator).performClick();
        LoginActivity login = fill(Screens.next(frame, LoginActivity.class), BUYER, BUYER_PASSWORD, true);

        login.findViewById(R.id.login_btn_sign_in).performClick();
        // Sign-in runs asynchronously; the screen finishing marks its end.
        Screens.waitFor(login::isFinishing);
        selectTab(frame, 0);
        TextView name = personalTab(frame).findViewById(R.id.mTextName);
        // The tab's name row fills in after the switch, so the buyer's nickname is awaited rather
        // than read at once.
        Screens.waitFor(() -> "鞋迷小李".contentEquals(name.getText()));
    }

    @Test
    public void aLaterResponseSettingAnotherCookieKeepsTheSession() {
        Screens.launchApp();
        Screens.signIn(BUYER, BUYER_PASSWORD);
        HttpUrl url = HttpUrl.parse(Backend.baseUrl());
        // Storing an unrelated cookie for the same host must not drop the session. The profile
        // request that follows needs the session and must still succeed.
        NetClient.getClient().cookieJar().saveFromResponse(url, Collections.singletonList(Cookie.parse(url, "theme=dark")));
        assertTrue(Screens.call(new ProfileRequest()).success);
    }

    @Test
    public void missingInputsAndProtocolAreRefusedBeforeAnyRequest() {
        Screens.launchApp();
        LoginActivity login = fill(openLogin(), "", BUYER_PASSWORD, true);
        login.findViewById(R.id.login_btn_sign_in).performClick();
        // Snackbar texts are read immediately after the click, so these refusals are expected
        // without a server round trip.
        assertEquals("账号不能为空", Screens.snackbar(login));

        fill(login, BUYER, "", true).findViewById(R.id.login_btn_sign_in).performClick();
        assertEquals("密码不能为空", Screens.snackbar(login));

        fill(login, BUYER, BUYER_PASSWORD, false).findViewById(R.id.login_btn_sign_in).performClick();
        assertEquals(login.getString(R.string.user_hint_protocol), Screens.snackbar(login));
        // settle lets any pending work finish before the test checks that no sign-in happened.
        settle();
        assertFalse(User.isLogin());
    }

    @Test
    public void wrongPasswordShowsTheServerErrorAndStaysSignedOut() {
        Screens.launchApp();
        LoginActivity login = fill(openLogin(), BUYER, "wrong-pass", true);

        login.findViewById(R.id.login_btn_sign_in).performClick();
        // The toast carries the server's error message, and the screen stays open.
        Screens.waitToast("账号或密码错误");
        assertFalse(login.isFinishing());
        assertFalse(User.isLogin());
    }

    @Test
    public void thirdPartySignInFailsWithoutTheServiceAndWorksWithAnAccount() {
        FrameActivity frame = Screens.launchApp();
        LoginActivity login = fill(openLogin(), "", "", true);
        login.findViewById(R.id.login_image_weibo).performClick();
        // No test account is registered yet, so this third-party icon fails to obtain
        // authorization and reports the failure in a snackbar.
        assertEquals("获取授权信息失败，请重新授权登陆", Screens.snackbar(login));

        // With a test account registered, the other third-party icon signs in, closes the screen,
        // and makes the personal tab show that account's nickname.
        ShareSDK.setTestAccount("wx-union-7", "微信鞋友", "wx-token-7");
        login.findViewById(R.id.login_image_wechat).performClick();
        Screens.waitToast("第三方登录成功");
        assertTrue(login.isFinishing());
        personalTab(frame);
        assertEquals("微信鞋友", Screens.text(frame, R.id.mTextName));
    }

    @Test
    public void loginScreenPointsAtTheLastThirdPartyWayUsed() {
        Screens.launchApp();
        // No third-party way has been used on a first run, so no badge shows.
        assertFalse(showsLastLoginHint(openLogin()));

        ShareSDK.setTestAccount("wx-union-8", "微信鞋友", "wx-token-8");
        LoginActivity first = fill(openLogin(), "", "", true);
        first.findViewById(R.id.login_image_wechat).performClick();
        Screens.waitFor(first::isFinishing);

        // A new login screen opened after the third-party sign-in shows the badge.
        assertTrue(showsLastLoginHint(openLogin()));
    }

    /** Whether, a second after opening, a popup with the last-login badge floats over the screen. */
    private static boolean showsLastLoginHint(LoginActivity login) {
        // Advancing the main looper by 1100 ms lets the badge popup's delayed show run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        ShadowWindowManagerImpl windows = Shadow.extract(login.getWindowManager());
        // The popup is a separate window, so the activity's own decor view is skipped. The
        // remaining windows are searched for an ImageView whose drawable was created from the
        // last-login badge resource.
        return windows.getViews().stream().filter(window -> window != login.getWindow().getDecorView())
                .flatMap(window -> Screens.all(window, ImageView.class).stream())
                .anyMatch(image -> image.getDrawable() != null
                        && shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.ico_last_login);
    }
}
