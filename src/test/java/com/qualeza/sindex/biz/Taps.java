package com.qualeza.sindex.biz;

import static com.qualeza.sindex.Screens.root;
import static com.qualeza.sindex.Screens.texts;
import static com.qualeza.sindex.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

/** What a finger and an eye do on the catalog's screens: tap a text, wait for a text, read a toast or snackbar. */
public final class Taps {

    private Taps() {
    }

    /** Taps the on-screen text: the nearest view around it that takes clicks. */
    public static void tap(View root, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on screen: " + texts(root));
        }
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    public static void tap(Activity activity, String text) {
        tap(root(activity), text);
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

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())
                && view.getGlobalVisibleRect(new Rect())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
