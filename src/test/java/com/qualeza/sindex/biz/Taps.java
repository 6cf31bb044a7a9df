package com.qualeza.sindex.biz;

import static com.qualeza.sindex.Screens.root;
import static com.qualeza.sindex.Screens.texts;
import static com.qualeza.sindex.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualeza.sindex.Screens;
import com.qualeza.sindex.model.user.User;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** What a finger and an eye do on the catalog's screens: tap a text, wait for a text, read a toast or snackbar. */
public final class Taps {

    private Taps() {
    }

    /** Taps the text, scrolled into the screen first if it lies outside: the nearest view around it that takes clicks. */
    public static void tap(View root, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = find(root, text, true);
        if (view == null && (view = find(root, text, false)) != null) {
            scrollTo(view);
        }
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" to tap on screen: " + texts(root));
        }
        clickable(view).performClick();
    }

    public static void tap(Activity activity, String text) {
        tap(root(activity), text);
    }

    /** Signs the app's user out, as a test that starts signed out needs: app state outlives a test. */
    public static void signOut() {
        if (User.isLogin()) {
            User.logout();
        }
    }

    /** The dialog shown last, as the view tree a finger reaches. */
    public static View dialog() {
        return Screens.latestDialog().getWindow().getDecorView();
    }

    /** Scrolls the view into its screen, as a finger would. */
    public static void scrollTo(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app to start an activity of this type, and starts it as the system would. */
    public static <T extends Activity> T waitNext(Activity from, Class<T> type) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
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

    public static void waitForText(Activity activity, String text) {
        try {
            waitFor(() -> texts(root(activity)).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" on screen: " + texts(root(activity)));
        }
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The text of the snackbar shown in the activity, or null. */
    public static String snackbar(Activity activity) {
        TextView text = root(activity).findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Whether a progress spinner shows on the screen. */
    public static boolean spinning(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof ProgressBar) {
            return view.getGlobalVisibleRect(new Rect());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (spinning(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Draws frames for half a second, as the screen does while a drawer or sheet slides in. */
    public static void frames(View root) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    private static View clickable(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view.isClickable() ? view : null;
    }

    private static View find(View view, String text, boolean onScreen) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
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
}
