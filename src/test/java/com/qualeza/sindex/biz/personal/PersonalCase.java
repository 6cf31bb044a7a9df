/*
 * Base class shared by the personal-area Robolectric tests. It gives each test a fresh backend and
 * tears it down afterwards. Its static helpers build on each other: openSettings launches the app,
 * signs BUYER in and opens the personal tab through personalTab; openAccount goes one screen
 * further. Other helpers restart the backend, step past the SMS countdown and read or confirm the
 * latest dialog.
 */
package com.qualeza.sindex.biz.personal;

import android.os.SystemClock;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.frame.FrameActivity;
import com.qualeza.sindex.biz.personal.account.AccountActivity;
import com.qualeza.sindex.server.Backend;

import org.junit.After;
import org.junit.Before;

import cn.sharesdk.framework.ShareSDK;

/** Set-up shared by the personal-area tests: a fresh backend, a device with nobody signed in, and screen helpers. */
abstract class PersonalCase {

    /**
     * Runs before every test, so each test starts from the backend's seed data.
     */
    @Before
    public void setUpBackend() throws Exception {
        Backend.start();
    }

    /**
     * Passes nulls to ShareSDK's test account and stops the backend, so nothing from one test
     * carries into the next.
     */
    @After
    public void tearDownBackend() {
        ShareSDK.setTestAccount(null, null, null);
        Screens.stopBackend();
    }

    /** The main screen with the personal tab open, after it has shown a signed-in profile or the guest header. */
    static FrameActivity personalTab(FrameActivity frame) {
        // Index 3 is the personal tab.
        selectTab(frame, 3);
        TextView name = frame.findViewById(R.id.mTextName);
        // A non-empty name field covers both cases: a loaded profile name or the guest header.
        Screens.waitFor(() -> name.getText().length() > 0);
        return frame;
    }

    /** The buyer's settings screen, opened from the personal tab. */
    static SettingActivity openSettings() {
        FrameActivity frame = Screens.launchApp();
        Screens.signIn(Screens.BUYER, Screens.BUYER_PASSWORD);
        personalTab(frame);
        frame.findViewById(R.id.mLayoutSetting).performClick();
        return Screens.next(frame, SettingActivity.class);
    }

    static AccountActivity openAccount() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.mTextAccount).performClick();
        return Screens.next(settings, AccountActivity.class);
    }

    /**
     * An index past the last tab makes getTabAt return null, and the cast call then throws.
     */
    static void selectTab(FrameActivity frame, int index) {
        ((TabLayout) frame.findViewById(R.id.mTabLayout)).getTabAt(index).select();
    }

    /** The backend restarted with its seed data: every session has expired. */
    static void restartBackend() throws Exception {
        // Stopping first means the new server knows none of the sessions the app still holds.
        Screens.stopBackend();
        Backend.start();
    }

    /** The phone sleeps through the SMS countdown, so its last ticks never come; then the user asks for a new code. */
    static void askCodeAgainAfterSleep(Button send) {
        // Advances the clock by 91 seconds at once, so the countdown's intermediate ticks are
        // skipped.
        SystemClock.sleep(91_000);
        // Runs the main-thread work that became due after the clock jump, so the button has been
        // re-enabled before the second tap.
        Screens.idle();
        send.performClick();
        // The button stopping taking clicks again shows that the second request went out.
        Screens.waitFor(() -> !send.isClickable());
    }

    /** What the latest dialog shows, once it is laid out. */
    static String dialogText() {
        // Joins every text in the dialog with newlines, so a message and a button label read as
        // "message\nlabel".
        return String.join("\n", Screens.texts(Screens.dialog()));
    }

    /** Taps the positive button of the latest app dialog. */
    static void confirmDialog() {
        Screens.latestDialog().findViewById(R.id.base_dialog_positive).performClick();
        // Runs the work queued by the tap, so callers can check what the button started straight
        // away.
        Screens.idle();
    }
}
