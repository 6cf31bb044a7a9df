/*
 * Robolectric tests for two password flows, run against the backend that PersonalCase starts for
 * each test. One flow resets a forgotten password from the login screen with an SMS code; the
 * other changes the password from the account screen while signed in. openForget and openChange
 * reach each screen, and fillReset and fillChange type three fields and tap submit. Each test then
 * checks the toast, dialog or snackbar and whether the screen finished. Finally it signs in with
 * the password that should now hold.
 */
package com.qualeza.sindex.biz.personal;

import static com.qualeza.sindex.Screens.settle;
import static com.qualeza.sindex.Screens.BUYER;
import static com.qualeza.sindex.Screens.BUYER_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.personal.account.AccountActivity;
import com.qualeza.sindex.biz.personal.change.ForgetPasswordActivity;
import com.qualeza.sindex.biz.personal.change.ModifyPasswordActivity;
import com.qualeza.sindex.biz.personal.user.LoginActivity;
import com.qualeza.sindex.model.user.User;
import com.qualeza.sindex.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Resetting a forgotten password with an SMS code, and changing the password when signed in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends PersonalCase {

    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Starts the app first, then builds a login screen and follows its forgot-password link, so
     * the reset screen opens on top of the app's normal start-up state.
     */
    private static ForgetPasswordActivity openForget() {
        Screens.launchApp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_text_forget_password).performClick();
        return Screens.next(login, ForgetPasswordActivity.class);
    }

    /**
     * Leaves the phone field alone, so callers must type the phone before calling this. The
     * confirm value goes to its own field, so a mismatch can be tested separately from length.
     */
    private static void fillReset(ForgetPasswordActivity reset, String code, String password, String confirm) {
        type(reset, R.id.sms_code_input, code);
        type(reset, R.id.input_new_password, password);
        type(reset, R.id.input_confirmpassword, confirm);
        reset.findViewById(R.id.submit_button).performClick();
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        ForgetPasswordActivity reset = openForget();
        // The phone must be set before the send tap, since the send button reads it.
        type(reset, R.id.phone_input, BUYER);
        Button send = reset.findViewById(R.id.send_sms_button);
        send.performClick();
        // The button stopping taking clicks is how the test sees that the code request went out
        // and the countdown began.
        Screens.waitFor(() -> !send.isClickable());
        // Asks for a second code after the countdown, so the reset below uses the code from that
        // second request.
        askCodeAgainAfterSleep(send);

        // The code is read from the backend for BUYER, so the reset uses what the server issued
        // rather than a fixed value.
        fillReset(reset, Backend.smsCode(BUYER), "renewed1", "renewed1");
        // The success dialog comes after an asynchronous response, so the test waits until one is
        // showing before reading it.
        Screens.waitFor(() -> Screens.latestDialog() != null && Screens.latestDialog().isShowing());
        // dialogText joins the message and the button label with a newline, which gives this
        // two-part string.
        assertEquals("密码重置成功, 请重新登录\n好的", dialogText());
        confirmDialog();
        // Confirming the dialog must close the reset screen.
        assertTrue(reset.isFinishing());

        // Signing in with the new password proves the server stored it.
        Screens.signIn(BUYER, "renewed1");
        assertTrue(User.isLogin());
    }

    @Test
    public void wrongSmsCodeIsRefusedAndThePasswordStays() {
        ForgetPasswordActivity reset = openForget();
        type(reset, R.id.phone_input, BUYER);
        // No SMS was requested in this test, so this code is one the backend never issued.
        fillReset(reset, "000000", "renewed1", "renewed1");
        Screens.waitToast("手机验证码不正确");
        assertFalse(reset.isFinishing());

        // Signs in with the original password afterwards, so a password changed by the refused
        // reset would surface here.
        Screens.signIn(BUYER, BUYER_PASSWORD);
    }

    @Test
    public void resetInputsAreCheckedBeforeAnyRequest() {
        ForgetPasswordActivity reset = openForget();
        // An invalid number: the check answers at once, with no waiting, so it runs before any
        // request.
        type(reset, R.id.phone_input, "2390000000");
        reset.findViewById(R.id.send_sms_button).performClick();
        assertEquals("请填写有效的手机号码", Screens.toast());

        type(reset, R.id.phone_input, BUYER);
        // Both passwords are eight characters, so only the mismatch can trigger this tip.
        fillReset(reset, "123456", "renewed1", "renewed2");
        assertEquals("密码不一致, 请重新输入", Screens.toast());
        // The passwords match but are five characters, so only the length rule can trigger this
        // tip.
        fillReset(reset, "123456", "renew", "renew");
        assertEquals("新密码要大于6位", Screens.toast());
    }

    /**
     * openAccount launches the app and signs BUYER in, so the change screen always starts with a
     * live session.
     */
    private static ModifyPasswordActivity openChange() {
        AccountActivity account = openAccount();
        account.findViewById(R.id.mTextChangePwd).performClick();
        return Screens.next(account, ModifyPasswordActivity.class);
    }

    private static void fillChange(ModifyPasswordActivity change, String old, String password, String repeat) {
        type(change, R.id.change_pwd_edit_old, old);
        type(change, R.id.change_pwd_edit_new, password);
        type(change, R.id.change_pwd_edit_repeat, repeat);
        change.findViewById(R.id.change_pwd_btn_submit).performClick();
    }

    @Test
    public void signedInUserChangesThePassword() {
        ModifyPasswordActivity change = openChange();
        fillChange(change, BUYER_PASSWORD, "changed1", "changed1");
        // The success toast follows the server reply, so it is awaited rather than read at once.
        Screens.waitToast("修改密码成功");
        // Lets the work queued after the toast finish, so the sign-in check below sees the final
        // state.
        settle();
        // A successful change keeps the user signed in.
        assertTrue(User.isLogin());

        Screens.signIn(BUYER, "changed1");
    }

    @Test
    public void wrongOldPasswordOrMismatchKeepsThePassword() {
        ModifyPasswordActivity change = openChange();
        fillChange(change, BUYER_PASSWORD, "changed1", "changed2");
        // The mismatch is reported in a snackbar that is read without waiting, so it is checked
        // before any request.
        assertEquals("密码不一致, 请重新输入", Screens.snackbar(change));

        fillChange(change, "not-mine", "changed1", "changed1");
        Screens.waitToast("旧密码不正确");
        // The locally stored password stays the old one after the server refuses the change.
        assertEquals(BUYER_PASSWORD, User.current().password);
        assertFalse(change.isFinishing());
    }
}
