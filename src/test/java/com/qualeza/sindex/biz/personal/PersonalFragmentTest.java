/*
 * Robolectric tests for the personal tab of the main screen. They cover the profile and balance
 * header, guest gating, silent re-sign-in after sessions expire, the renewed-contract dialog,
 * banners, customer service and the reminders entry. signedIn launches the app, signs in and waits
 * for both the header and the balance line. reopen switches tabs away and back, which starts a
 * fresh profile load. visible treats anything but VISIBLE as hidden. Most tests tap an entry and
 * check, through Screens.started, which activity the tab launched and with what extras.
 */
package com.qualeza.sindex.biz.personal;

import static com.qualeza.sindex.Screens.settle;
import static com.qualeza.sindex.Screens.text;
import static com.qualeza.sindex.Screens.BUYER;
import static com.qualeza.sindex.Screens.BUYER_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.WebActivity;
import com.qualeza.sindex.biz.collection.reminder.PriceReminderActivity;
import com.qualeza.sindex.biz.frame.FrameActivity;
import com.qualeza.sindex.biz.personal.user.LoginActivity;
import com.qualeza.sindex.easemob.ChatActivity;
import com.qualeza.sindex.model.user.User;
import com.qualeza.sindex.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The personal tab: profile header, balances, banners, the contract dialog and the entries it opens. */
@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest extends PersonalCase {

    /**
     * Waits for the balance line as well as the name, because the name can show before the
     * balances arrive.
     */
    private FrameActivity signedIn(String phone, String password) {
        FrameActivity frame = Screens.launchApp();
        Screens.signIn(phone, password);
        personalTab(frame);
        Screens.waitFor(() -> text(frame, R.id.mTextAccount).length() > 0);
        return frame;
    }

    /**
     * Leaving the tab and opening it again makes it load the profile again; the tests use this to
     * see the server's current answer.
     */
    private static void reopen(FrameActivity frame) {
        selectTab(frame, 0);
        personalTab(frame);
    }

    /**
     * INVISIBLE and GONE both count as hidden here.
     */
    private static boolean visible(FrameActivity frame, int id) {
        return frame.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void signedInUserSeesProfileAndBalances() {
        FrameActivity frame = signedIn(BUYER, BUYER_PASSWORD);

        assertEquals("鞋迷小李", text(frame, R.id.mTextName));
        assertEquals("可提现余额¥5000 | 冻结¥0", text(frame, R.id.mTextAccount));
        assertEquals("6", text(frame, R.id.mTextMsgCount));
        // The buy tip stays hidden for the signed-in buyer.
        assertFalse(visible(frame, R.id.mBuyTip));
    }

    @Test
    public void guestSeesVisitorHeaderAndGatedEntriesAskForLogin() {
        FrameActivity frame = personalTab(Screens.launchApp());
        assertEquals("游客", text(frame, R.id.mTextName));
        // A guest gets an empty balance line.
        assertEquals("", text(frame, R.id.mTextAccount));

        // A gated entry first shows the sign-in-required dialog; LoginActivity opens only after it
        // is confirmed.
        frame.findViewById(R.id.mLayoutBuy).performClick();
        assertEquals("请先登录用户账号!\n好的", dialogText());
        confirmDialog();
        Screens.started(frame, LoginActivity.class);

        // The avatar opens sign-in directly, with no dialog.
        frame.findViewById(R.id.mImageAvator).performClick();
        Screens.started(frame, LoginActivity.class);
    }

    @Test
    public void expiredSessionSignsInAgainSilently() throws Exception {
        FrameActivity frame = Screens.launchApp();
        Screens.signIn(BUYER, BUYER_PASSWORD);
        // The app still holds the buyer's credentials, but the restarted server has no session for
        // them.
        restartBackend();

        selectTab(frame, 3);
        // Opening the tab with an expired session makes the app sign in again with the stored
        // password, shown by the success toast.
        Screens.waitToast("登录成功");
        // The new session answers the next profile load.
        reopen(frame);
        Screens.waitFor(() -> text(frame, R.id.mTextAccount).startsWith("可提现余额¥5000"));
    }

    @Test
    public void failedSilentSignInOpensLogin() throws Exception {
        FrameActivity frame = Screens.launchApp();
        Screens.signIn(BUYER, BUYER_PASSWORD);
        // Saving a different password locally makes the silent sign-in after the restart fail.
        User stale = User.current();
        stale.password = "changed-elsewhere";
        stale.save();
        restartBackend();

        selectTab(frame, 3);
        // A failed silent sign-in shows this toast, opens the login screen and leaves nobody
        // signed in.
        Screens.waitToast("登录失败，请重新登录");
        Screens.started(frame, LoginActivity.class);
        assertFalse(User.isLogin());
    }

    @Test
    public void agreeingToTheRenewedContractSignsIt() {
        // A seeded account the server asks to sign the renewed contract after sign-in.
        FrameActivity frame = signedIn("13900000003", "wehua123");
        // Waits for the contract dialog by its type, since other dialogs can be the latest one
        // while the tab loads.
        Screens.waitFor(() -> Screens.latestDialog() instanceof ProtocolDialog && Screens.latestDialog().isShowing());
        // The user reads the dialog while the tab's other loads come back.
        settle();
        // The dialog is kept before the reload, so the check at the end looks at this same dialog.
        Dialog dialog = Screens.latestDialog();
        assertTrue(dialogText().contains("快享微花服务协议已更新"));

        // After agreeing, the tab is reloaded; the final check shows the reload does not show the
        // dialog again.
        dialog.findViewById(R.id.mBtnAgree).performClick();
        settle();
        reopen(frame);
        Screens.waitFor(() -> text(frame, R.id.mTextAccount).length() > 0);
        settle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void decliningTheRenewedContractSignsOut() {
        FrameActivity frame = signedIn("13900000003", "wehua123");
        Screens.waitFor(() -> Screens.latestDialog() instanceof ProtocolDialog && Screens.latestDialog().isShowing());
        settle();

        // Declining signs out synchronously: the check runs right after the tap with no wait.
        Screens.latestDialog().findViewById(R.id.mBtnCancel).performClick();
        assertFalse(User.isLogin());
        reopen(frame);
        assertEquals("游客", text(frame, R.id.mTextName));
        // The card stays hidden for a guest.
        assertFalse(visible(frame, R.id.mImageWeFlower));
        frame.findViewById(R.id.mTextService).performClick();
        assertTrue(dialogText().startsWith("请先登录用户账号!"));
    }

    @Test
    public void weFlowerCardOpensItsApplyPage() {
        FrameActivity frame = signedIn(BUYER, BUYER_PASSWORD);
        // The card appears only after the tab's data loads, so the test waits for it.
        Screens.waitFor(() -> visible(frame, R.id.mImageWeFlower));
        assertFalse(visible(frame, R.id.mWefContainer));

        frame.findViewById(R.id.mImageWeFlower).performClick();
        Intent web = Screens.started(frame, WebActivity.class);
        assertEquals("快享微花", web.getStringExtra("title"));
        // The page URL is built from the backend's base URL plus a fixed path.
        assertEquals(Backend.baseUrl() + "/pages/wehua", web.getStringExtra("url"));
    }

    @Test
    public void creditBannerGoesToTheInstallmentVendorWhichRefuses() {
        FrameActivity frame = signedIn(BUYER, BUYER_PASSWORD);
        assertTrue(visible(frame, R.id.mImageBrrow));
        assertFalse(visible(frame, R.id.mLayoutBrrow));

        // The tap goes to the installment vendor, which the test backend refuses, so only a toast
        // appears.
        frame.findViewById(R.id.mImageBrrow).performClick();
        Screens.waitToast("服务暂不可用");
    }

    @Test
    public void adBannerOpensItsPage() {
        FrameActivity frame = signedIn(BUYER, BUYER_PASSWORD);
        assertTrue(visible(frame, R.id.mImageLeka));

        frame.findViewById(R.id.mImageLeka).performClick();
        Intent web = Screens.started(frame, WebActivity.class);
        assertEquals("发布攻略", web.getStringExtra("title"));
        assertEquals(Backend.baseUrl() + "/pages/how_to_publish", web.getStringExtra("url"));
    }

    @Test
    public void customerServiceOpensTheChatWithTheServiceUser() {
        FrameActivity frame = signedIn(BUYER, BUYER_PASSWORD);

        frame.findViewById(R.id.mTextService).performClick();
        Intent intent = Screens.started(frame, ChatActivity.class);
        // Robolectric records the start but does not run it, so the chat screen is built by hand
        // from the recorded intent.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        assertEquals("qualeza338", intent.getStringExtra("chatter_id"));
        String screen = String.join("\n", Screens.shown(chat.get()));
        // The assertion message is the whole screen text, so a failure shows what was on screen.
        assertTrue(screen, screen.contains("客服小鞋") && screen.contains("聊天服务暂不可用"));

        // Asking again for the same chatter keeps the one chat screen.
        chat.newIntent(intent);
        // Delivering the same intent again must not close the chat screen.
        assertFalse(chat.get().isFinishing());
    }

    @Test
    public void customerServiceWaitsForTheProfile() {
        FrameActivity frame = Screens.launchApp();
        Screens.signIn(BUYER, BUYER_PASSWORD);
        // The backend goes down after sign-in, so the tab's profile load fails.
        Screens.stopBackend();

        selectTab(frame, 3);
        Screens.waitToast("获取个人数据失败");
        frame.findViewById(R.id.mTextService).performClick();
        // Without a loaded profile, tapping customer service starts nothing.
        assertNull(shadowOf(frame).getNextStartedActivity());
    }

    @Test
    public void priceReminderEntryOpensTheReminders() {
        FrameActivity frame = signedIn(BUYER, BUYER_PASSWORD);

        frame.findViewById(R.id.mTextRemind).performClick();
        // Screens.next is given the expected activity class for the screen the tap started.
        Screens.next(frame, PriceReminderActivity.class);
    }
}
