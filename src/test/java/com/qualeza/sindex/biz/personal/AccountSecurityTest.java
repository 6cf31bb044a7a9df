/*
 * Tests the account screen reached through PersonalCase's helpers: its name and phone, rebinding
 * the phone through PhoneBindingActivity with an SMS code read from the test backend, uploading a
 * picked avatar, and cancelling the account. Each test acts through the real views and then checks
 * the backend too. It signs in with the new phone, reads the uploaded avatar back over HTTP, or
 * finds the old credentials refused once the account is cancelled.
 */
package com.qualeza.sindex.biz.personal;

import static com.qualeza.sindex.Screens.BUYER;
import static com.qualeza.sindex.Screens.BUYER_PASSWORD;
import static com.qualeza.sindex.Screens.SELLER;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.personal.account.AccountActivity;
import com.qualeza.sindex.biz.personal.change.PhoneBindingActivity;
import com.qualeza.sindex.biz.personal.user.LoginActivity;
import com.qualeza.sindex.model.user.User;
import com.qualeza.sindex.net.api.order.FlawConfirmRequest;
import com.qualeza.sindex.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

/** Account & security: the overview, binding another phone, a new avatar and cancelling the account. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest extends PersonalCase {

    /**
     * The phone row first asks in a dialog whether to rebind; only confirming opens the binding
     * screen, where the new number is filled in.
     */
    private static PhoneBindingActivity openBinding(AccountActivity account, String phone) {
        account.findViewById(R.id.mLayoutPhone).performClick();
        assertTrue(dialogText().startsWith("是否要重新绑定手机?"));
        confirmDialog();
        PhoneBindingActivity binding = Screens.next(account, PhoneBindingActivity.class);
        ((EditText) binding.findViewById(R.id.phone_bind_edit_phone)).setText(phone);
        return binding;
    }

    @Test
    public void overviewShowsTheAccountAndAnotherPhoneIsBound() {
        AccountActivity account = openAccount();
        assertEquals("鞋迷小李", Screens.text(account, R.id.mTextName));
        assertEquals(BUYER, Screens.text(account, R.id.mTextPhone));

        String phone = "13900000088";
        PhoneBindingActivity binding = openBinding(account, phone);
        Button send = binding.findViewById(R.id.phone_bind_btn_send_sms);
        send.performClick();
        // The send button stops being clickable once the code request is accepted, which is the
        // sign that the backend now holds a code for this phone.
        Screens.waitFor(() -> !send.isClickable());
        askCodeAgainAfterSleep(send);
        ((EditText) binding.findViewById(R.id.phone_bind_edit_code)).setText(Backend.smsCode(phone));
        binding.findViewById(R.id.phone_bind_btn_bind).performClick();
        Screens.waitToast("手机号码设置成功!");
        assertTrue(binding.isFinishing());

        // The server now knows the account by the new phone.
        Screens.signIn(phone, BUYER_PASSWORD);
    }

    @Test
    public void phoneOfAnotherAccountIsRefusedByTheServer() {
        PhoneBindingActivity binding = openBinding(openAccount(), SELLER);
        binding.findViewById(R.id.phone_bind_btn_send_sms).performClick();
        Screens.waitToast("该手机号已被绑定");
        // A refused request must not store a code for the other account's phone.
        assertEquals(null, Backend.smsCode(SELLER));

        ((EditText) binding.findViewById(R.id.phone_bind_edit_code)).setText("12345");
        binding.findViewById(R.id.phone_bind_btn_bind).performClick();
        assertEquals("手机验证码不正确", Screens.snackbar(binding));
    }

    @Test
    public void pickedAvatarIsUploaded() throws Exception {
        AccountActivity account = openAccount();
        File picked = File.createTempFile("avatar", ".png");
        // These bytes, written to a temp file, stand in for the picked image; the same bytes must
        // come back from the server.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
        Files.write(picked.toPath(), image);
        LocalMedia media = new LocalMedia();
        media.setPath(picked.getAbsolutePath());
        ArrayList<LocalMedia> result = new ArrayList<>();
        result.add(media);

        account.findViewById(R.id.mImageAvator).performClick();
        Intent selector = Screens.started(account, PictureSelectorActivity.class);
        // Feeds the selector's result back to the account screen as if the user had chosen this
        // one file.
        shadowOf(account).receiveResult(selector, Activity.RESULT_OK, PictureSelector.putIntentResult(result));
        Screens.waitToast("头像保存成功!");
        String url = User.current().avatorUrl;
        assertTrue(url, url.startsWith(Backend.baseUrl() + "/uploads/"));
        // One byte of extra room lets the single read show whether the server returns more than
        // was uploaded.
        byte[] served = new byte[image.length + 1];
        try (InputStream in = new URL(url).openStream()) {
            assertEquals(image.length, in.read(served));
        }
        assertArrayEquals(image, java.util.Arrays.copyOf(served, image.length));
    }

    @Test
    public void cancelledAccountIsSignedOutAndGoneFromTheServer() {
        AccountActivity account = openAccount();
        // The buyer's order waiting on the defect report ends first: refusing the defect closes it.
        Screens.call(new FlawConfirmRequest(901, 2));
        account.findViewById(R.id.mAccountDestroy).performClick();
        LogoutActivity cancel = Screens.next(account, LogoutActivity.class);
        TextView notice = cancel.findViewById(R.id.mTextNotice);
        // The notice text loads asynchronously, so the agree button is used only after it has
        // arrived.
        Screens.waitFor(() -> notice.getText().toString().contains("注销账户后"));

        cancel.findViewById(R.id.mBtnAgree).performClick();
        assertTrue(dialogText().startsWith("账户注销确认"));
        confirmDialog();
        Screens.waitFor(cancel::isFinishing);
        // Cancelling signs the user out locally as well as on the server.
        assertFalse(User.isLogin());

        // A fresh login screen tries the old credentials, and the server must refuse them because
        // the account is gone.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_edit_name)).setText(BUYER);
        ((EditText) login.findViewById(R.id.login_edit_password)).setText(BUYER_PASSWORD);
        ((CheckBox) login.findViewById(R.id.login_cb_protocol)).setChecked(true);
        login.findViewById(R.id.login_btn_sign_in).performClick();
        Screens.waitToast("账号或密码错误");
    }
}
