/*
 * Pixel sizes from the display metrics. Several of the methods are aliases of one another.
 */
package com.peltatec.base.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Sizes in pixels from the display the app runs on; no context is needed except for
 * getScreenWidth(Context).
 */
public class DisplayUtils {

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dp2px(float dp) {
        // Rounds to the nearest pixel. For example, 12dp at density 2.75 is 33px, and 10dp at
        // density 1.5 is 15px.
        return Math.round(dp * metrics().density);
    }

    public static int dp(float dp) {
        return dp2px(dp);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenWidth(Context context) {
        // Reads the context's own resources rather than the system metrics that the other methods
        // use.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenWidth() {
        return getScreenWidth();
    }

    public static int getDisplayWidth() {
        return getScreenWidth();
    }

    public static int getDisplayHeight() {
        return metrics().heightPixels;
    }
}
