/*
 * Robolectric tests for registration reached from the login screen's action-bar button.
 * openFromLogin stores the opened screen in register, which fill and submit use, so it must run
 * first in each test. fill sets phone, code and password and ticks or clears the agreement. submit
 * taps register and returns the snackbar, which is where local checks report. The tests cover a
 * full sign-up with a real SMS code, server refusals and local input checks.
 */
package com.qualeza.sindex.biz.personal;

import static com.qualeza.sindex.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.frame.FrameActivity;
import com.qualeza.sindex.biz.personal.user.LoginActivity;
import com.qualeza.sindex.biz.personal.user.RegisterActivity;
import com.qualeza.sindex.biz.splash.SplashActivity;
import com.qualeza.sindex.model.user.User;
import com.qualeza.sindex.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Registering with a phone number and the SMS code the server sends to it. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends PersonalCase {

    /**
     * A number absent from the seed data, so it can register; BUYER is the registered one.
     */
    private static final String PHONE = "13900000009";

    private RegisterActivity register;

    private RegisterActivity openFromLogin() {
        Screens.launchApp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.base_actionbar_right).performClick();
        return register = Screens.next(login, RegisterActivity.class);
    }

    private void fill(String phone, String code, String password, boolean agreed) {
        ((EditText) register.findViewById(R.id.regist_edit_phone)).setText(phone);
        ((EditText) register.findViewById(R.id.regist_edit_sms)).setText(code);
        ((EditText) register.findViewById(R.id.regist_edit_password)).setText(password);
        ((CheckBox) register.findViewById(R.id.regist_cb_protocol)).setChecked(agreed);
    }

    private String submit() {
        register.findViewById(R.id.regist_btn_submit).performClick();
        return Screens.snackbar(register);
    }

    @Test
    public void newUserRegistersWithTheSmsCodeAndIsSignedIn() {
        openFromLogin();
        // Only the phone is needed to ask for a code.
        fill(PHONE, "", "", false);
        Button send = register.findViewById(R.id.regist_btn_send_sms);
        send.performClick();
        Screens.waitFor(() -> !send.isClickable());
        askCodeAgainAfterSleep(send);

        // The code is read from the backend for PHONE, so it matches the one the server issued
        // last.
        fill(PHONE, Backend.smsCode(PHONE), "fresh123", true);
        register.findViewById(R.id.regist_btn_submit).performClick();
        Screens.waitFor(() -> Screens.latestDialog() != null && Screens.latestDialog().isShowing());
        assertEquals("注册成功\n好的", dialogText());
        confirmDialog();
        // Confirming the success dialog opens the main screen and closes registration.
        Screens.started(register, FrameActivity.class);
        assertTrue(register.isFinishing());
        assertTrue(User.isLogin());

        // Started again from the launcher, the app signs the new account in with what it stored.
        Robolectric.buildActivity(SplashActivity.class).setup();
        settle();
        assertTrue(User.isLogin());
    }

    @Test
    public void serverRefusalsAreShown() {
        openFromLogin();
        // BUYER is already registered, so asking for a code is refused with a toast.
        fill(com.qualeza.sindex.Screens.BUYER, "", "", false);
        register.findViewById(R.id.regist_btn_send_sms).performClick();
        Screens.waitToast("该手机号已注册");

        // A code the backend never issued for PHONE is refused by the server, and the user stays
        // signed out.
        fill(PHONE, "000000", "fresh123", true);
        register.findViewById(R.id.regist_btn_submit).performClick();
        Screens.waitToast("手机验证码不正确");
        assertFalse(User.isLogin());
        assertFalse(register.isFinishing());
    }

    @Test
    public void invalidInputsAreRefusedWithATip() {
        openFromLogin();
        // An invalid number is refused before the other fields are checked.
        fill("1390000000", "123456", "fresh123", true);
        assertEquals("请填写有效的手机号码", submit());
        // A five-digit code is refused locally.
        fill(PHONE, "12345", "fresh123", true);
        assertEquals("手机验证码不正确", submit());
        // Five characters is below the password length rule.
        fill(PHONE, "123456", "fresh", true);
        assertEquals("密码要大于6位", submit());
        // Valid fields without the agreement ticked give the agreement tip from resources.
        fill(PHONE, "123456", "fresh123", false);
        assertEquals(register.getString(R.string.user_hint_protocol), submit());

        fill("", "", "", false);
        register.findViewById(R.id.regist_btn_send_sms).performClick();
        assertEquals("请输入手机号码", Screens.snackbar(register));
        settle();
        // No code exists for PHONE, which shows the empty-phone check stopped the request before
        // it reached the server.
        assertNull(Backend.smsCode(PHONE));
    }
}
