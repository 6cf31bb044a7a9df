/*
 * Holds one static Context shared by the utility classes; get returns null until set has run.
 */
package com.peltatec.base.app;

import android.content.Context;

/**
 * The application context, set by AppInitializer.init when the app starts.
 */
public class AppContext {
    private static Context context;

    public static Context get() {
        return context;
    }

    public static void set(Context context) {
        AppContext.context = context;
    }
}
