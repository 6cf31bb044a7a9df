/*
 * Reads and writes booleans in a private preferences file named after the app package. It uses
 * AppContext, so it works only after AppContext has been set.
 */
package com.peltatec.base.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.peltatec.base.app.AppContext;

/**
 * Keys are string resource ids; the stored key is the string's text.
 */
public class PreferenceUtil {

    public static boolean getBoolean(int keyResId, boolean defValue) {
        return preferences().getBoolean(AppContext.get().getString(keyResId), defValue);
    }

    public static void putBoolean(int keyResId, boolean value) {
        // apply saves in the background, and the new value can be read back at once.
        preferences().edit().putBoolean(AppContext.get().getString(keyResId), value).apply();
    }

    private static SharedPreferences preferences() {
        Context context = AppContext.get();
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}
