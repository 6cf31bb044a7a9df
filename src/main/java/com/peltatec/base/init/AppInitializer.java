/*
 * Start-up hook that stores the application as the shared AppContext.
 */
package com.peltatec.base.init;

import android.app.Application;

import com.peltatec.base.app.AppContext;

public class AppInitializer {

    public static void init(Application application) {
        AppContext.set(application);
    }
}
