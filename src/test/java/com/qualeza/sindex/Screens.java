package com.qualeza.sindex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.qualeza.sindex.biz.frame.FrameActivity;
import com.qualeza.sindex.biz.personal.user.LoginActivity;
import com.qualeza.sindex.model.user.User;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.server.Backend;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Drives the app's screens under Robolectric as a user would: waits for the backend's answers, reads what a screen
 * shows, and draws it to a PNG.
 */
public final class Screens {

    /** Accounts in the backend stand-in's seed data. */
    public static final String SELLER = "13900000001", SELLER_PASSWORD = "seller123";
    public static final String BUYER = "13900000002", BUYER_PASSWORD = "buyer123";

    private Screens() {
    }

    /**
     * The app as a user starts it on a device where nobody has signed in (the stored user outlives a test in the
     * sandbox's statics): the backend's feed on the main screen, the SDKs started by the splash.
     */
    public static FrameActivity launchApp() {
        User user = User.current();
        user.isLogin = 0;
        user.name = user.password = user.provider = user.token = user.phone = user.userId = user.avatorUrl = null;
        user.save();
        FrameActivity frame = Start.launch(false);
        settle();
        return frame;
    }

    /** Waits until every request has been answered and handled: the pool stays idle over a few polls. */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) NetClient.getClient().dispatcher().executorService();
        int[] quiet = {0};
        waitFor(() -> (quiet[0] = pool.getCompletedTaskCount() == pool.getTaskCount() ? quiet[0] + 1 : 0) >= 3);
    }

    /** Stops the backend once the requests still on their way have been handled, so none reaches the next test. */
    public static void stopBackend() {
        settle();
        Backend.stop();
    }

    /** Signs in through the login screen, as a user does. */
    public static void signIn(String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_edit_name)).setText(name);
        ((EditText) login.findViewById(R.id.login_edit_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.login_cb_protocol)).setChecked(true);
        login.findViewById(R.id.login_btn_sign_in).performClick();
        waitFor(login::isFinishing);
    }

    /** Runs the main looper until the condition holds: network answers arrive on OkHttp's threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the screen");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The texts that the view tree shows on screen, in drawing order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Prints what the screen shows and saves it as target/screens/name.png where native graphics can draw it. */
    public static void show(String name, View root) {
        System.out.println("== " + name + ": " + String.join(" | ", texts(root)));
        try {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens/" + name + ".png");
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   saved " + file);
        } catch (Throwable e) {
            System.out.println("   no PNG here: " + e);
        }
    }
}
