package com.qualeza.sindex.biz.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.frame.FrameActivity;
import com.qualeza.sindex.server.Backend;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;

/** Set-up shared by the personal-area tests: a fresh backend, a device with nobody signed in, and screen helpers. */
abstract class PersonalCase {

    @Before
    public void setUpBackend() throws Exception {
        Backend.start();
    }

    @After
    public void tearDownBackend() {
        ShareSDK.setTestAccount(null, null, null);
        Screens.stopBackend();
    }

    /** The main screen with the personal tab open, after it has shown a signed-in profile or the guest header. */
    static FrameActivity personalTab(FrameActivity frame) {
        selectTab(frame, 3);
        TextView name = frame.findViewById(R.id.mTextName);
        Screens.waitFor(() -> name.getText().length() > 0);
        return frame;
    }

    static void selectTab(FrameActivity frame, int index) {
        ((TabLayout) frame.findViewById(R.id.mTabLayout)).getTabAt(index).select();
    }

    /** The backend restarted with its seed data: every session has expired. */
    static void restartBackend() throws Exception {
        Screens.stopBackend();
        Backend.start();
    }


    static void waitForToast(String text) {
        Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The text of the snackbar the screen shows last, or null. */
    static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        List<TextView> found = all(Screens.root(activity), TextView.class);
        found.removeIf(view -> view.getId() != R.id.snackbar_text);
        return found.isEmpty() ? null : found.get(found.size() - 1).getText().toString();
    }

    /** Every view of the type under the root, in drawing order, shown or not. */
    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** What the latest dialog shows, once it is laid out. */
    static String dialogText() {
        shadowOf(Looper.getMainLooper()).idle();
        return String.join("\n", Screens.texts(Screens.latestDialog().getWindow().getDecorView()));
    }

    /** Taps the positive button of the latest app dialog. */
    static void confirmDialog() {
        Screens.latestDialog().findViewById(R.id.base_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asserts that the screen started the given activity and returns the intent. */
    static Intent started(Activity from, Class<? extends Activity> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }
}
