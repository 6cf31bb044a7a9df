/*
 * Every helper runs on the test thread and moves the app forward by idling the paused main looper.
 * waitFor polls a condition between idles, settle uses it to wait until the network client's
 * thread pool goes quiet, and the view helpers walk the decor view tree. Reading texts and tapping
 * share one idea of shown: VISIBLE all the way down and at least partly on screen.
 */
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualeza.sindex.biz.brandNew.product.ProductDetailActivity;
import com.qualeza.sindex.biz.frame.FrameActivity;
import com.qualeza.sindex.biz.personal.user.LoginActivity;
import com.qualeza.sindex.model.user.User;
import com.qualeza.sindex.net.ApiResponse;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.server.Backend;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Drives the app's screens under Robolectric as a user would: taps a text, waits for the backend's answers, reads what
 * a screen, toast or snackbar shows, and draws it to a PNG.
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
        // Returns only after the requests the first screen sends on launch have been answered and
        // handled.
        settle();
        return frame;
    }

    /** Waits until every request has been answered and handled: the pool stays idle over a few polls. */
    public static void settle() {
        // The cast holds for OkHttp's default dispatcher, which runs calls on a
        // ThreadPoolExecutor.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) NetClient.getClient().dispatcher().executorService();
        int[] quiet = {0};
        // quiet counts polls in a row where every submitted task has finished, and drops to 0 when
        // a new request arrives; three quiet polls, about 20 ms apart with looper idles between,
        // end the wait. A callback run by an idle may send another request, which raises the task
        // count and restarts the count.
        waitFor(() -> (quiet[0] = pool.getCompletedTaskCount() == pool.getTaskCount() ? quiet[0] + 1 : 0) >= 3);
    }

    /** Stops the backend once the requests still on their way have been handled, so none reaches the next test. */
    public static void stopBackend() {
        settle();
        Backend.stop();
    }

    /** Signs in through the login screen, as a user does. */
    public static void signIn(String name, String password) {
        // setup takes the activity through create, start and resume, so the form is on screen
        // before its fields are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_edit_name)).setText(name);
        ((EditText) login.findViewById(R.id.login_edit_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.login_cb_protocol)).setChecked(true);
        // The checkbox is ticked along with both fields before the tap. The wait ends only when
        // the screen finishes, so a sign-in that fails keeps it open and times out.
        login.findViewById(R.id.login_btn_sign_in).performClick();
        waitFor(login::isFinishing);
    }

    /** Runs the main looper until the condition holds: network answers arrive on OkHttp's threads. */
    public static void waitFor(BooleanSupplier condition) {
        // Ten seconds in all. The condition is checked after each idle, so it sees what the posted
        // callbacks have done so far, and it gets one last check after an idle before the timeout
        // is thrown.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the screen");
            }
            try {
                // The 20 ms sleep gives OkHttp's threads time to finish and post their answers.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        // Runs every task now due on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the given one started last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** The intent of the screen the given one started last, which must be of the given type. */
    public static Intent started(Activity from, Class<? extends Activity> type) {
        // getNextStartedActivity removes the intent it returns, so a later call cannot see the
        // same start again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            // No start at all, or a start of another type, fails the test and reports what was
            // found.
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return intent;
    }

    /** Waits for the app to start an activity of this type, and starts it as the system would. */
    public static <T extends Activity> T waitNext(Activity from, Class<T> type) {
        // A one-slot array carries the match out of the lambda, which can only read effectively
        // final locals.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each intent checked is removed, so starts of other types met on the way are dropped
            // for good.
            for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** Hands the finished child's result back to the activity that started it. */
    public static void answer(Activity parent, Activity child) {
        // child.getIntent() is the intent the parent started it with, which lets the shadow match
        // it to the parent's pending request and its request code.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** A product's detail screen, as a link to the product opens it. */
    public static ProductDetailActivity product(String id) {
        return Robolectric.buildActivity(ProductDetailActivity.class, new Intent().putExtra("productId", id)).setup().get();
    }

    /** Sends a request with the app's network client, as a screen would, and returns the answer. */
    public static ApiResponse call(BaseRequest<?> request) {
        AtomicReference<ApiResponse> answer = new AtomicReference<>();
        // Only the response is kept; the result code and data source passed to the callback are
        // ignored.
        NetClient.requestNet((code, response, from) -> answer.set(response), request);
        // A call whose callback never comes, or that passes a null response, ends in the timeout.
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The dialog shown last, laid out, as the view tree a finger reaches. */
    public static View dialog() {
        // Idling first lets a dialog that was just shown be laid out, so its views have sizes for
        // the on-screen checks.
        idle();
        return latestDialog().getWindow().getDecorView();
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The texts the activity shows on screen. */
    public static List<String> shown(Activity activity) {
        return texts(root(activity));
    }

    public static void waitForText(Activity activity, String text) {
        try {
            waitFor(() -> shown(activity).contains(text));
        } catch (AssertionError e) {
            // The timeout is rethrown with the texts on screen at that moment listed.
            throw new AssertionError("no \"" + text + "\" on screen: " + shown(activity));
        }
    }

    /** The text of the view with this id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void waitToast(String text) {
        // equals is false while there is no toast text, so the wait also covers the case where no
        // toast has appeared yet.
        waitFor(() -> text.equals(toast()));
    }

    /** The text of the snackbar the activity shows last, or null. */
    public static String snackbar(Activity activity) {
        idle();
        // Only TextViews under the activity's own decor view are searched, so only snackbars
        // attached inside that window are seen, and the last one in drawing order is returned.
        List<TextView> found = all(root(activity), TextView.class);
        found.removeIf(view -> view.getId() != R.id.snackbar_text);
        return found.isEmpty() ? null : found.get(found.size() - 1).getText().toString();
    }

    /** Whether a progress spinner shows under the root. */
    public static boolean spinning(View root) {
        // isShown also needs every ancestor visible, so a spinner inside a hidden state layout
        // does not count.
        return all(root, ProgressBar.class).stream().anyMatch(View::isShown);
    }

    /** Every view of the type under the root, in drawing order, shown or not. */
    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Pre-order: the root comes before its children, and each child's subtree before the next
        // child.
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

    /** Taps the text, scrolled into the screen first if it lies outside: the nearest view around it that takes clicks. */
    public static void tap(View root, String text) {
        idle();
        // The first pass accepts only views with part of their area on screen, so a visible match
        // wins over an off-screen one; the off-screen match is scrolled in only when no visible
        // one exists.
        View view = find(root, text, true);
        if (view == null && (view = find(root, text, false)) != null) {
            scrollTo(view);
        }
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" to tap on screen: " + texts(root));
        }
        // find returns a text only when it has a clickable ancestor, so clickable gives a view
        // here.
        clickable(view).performClick();
    }

    public static void tap(Activity activity, String text) {
        tap(root(activity), text);
    }

    /** Scrolls the view into its screen, as a finger would. */
    public static void scrollTo(View view) {
        // immediate is true, so scrolling parents jump without animation and the view is in place
        // before the idle returns.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        idle();
    }

    /** Draws frames for half a second, as the screen does while a drawer or sheet slides in. */
    public static void frames(View root) {
        // Bitmap sizes must be at least 1, so a view that is not yet laid out still gets a 1x1
        // canvas.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888));
        // 30 frames of 16 ms each move the clock 480 ms, and the tree is drawn after every step,
        // so animations that advance while drawn move on.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    private static View clickable(View view) {
        // Climbs from the view through its parents until one takes clicks; the climb stops at the
        // root, whose parent is not a View, and gives null if nothing was clickable.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view.isClickable() ? view : null;
    }

    private static View find(View view, String text, boolean onScreen) {
        // A view that is not VISIBLE hides its whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Texts are compared trimmed and exactly, so "Pay " matches "Pay" but "pay" does not.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())
                && (!onScreen || view.getGlobalVisibleRect(new Rect())) && clickable(view) != null) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, onScreen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
        // getGlobalVisibleRect is false for a view scrolled or clipped wholly off the screen, so
        // only texts at least partly on screen are listed.
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are skipped and the rest are trimmed, so spacing in labels does not
            // affect comparisons.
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
            // Throwable is caught, so a failure to draw or save, including an error from native
            // graphics, only prints a line and the test goes on.
            System.out.println("   no PNG here: " + e);
        }
    }
}
