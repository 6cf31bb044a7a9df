/*
 * Application base that offers a static way to close every activity that AppHelper tracks.
 */
package com.peltatec.base;

import android.app.Application;

import com.peltatec.base.utils.AppHelper;

public class BaseApplication extends Application {

    /**
     * Closes every open activity, which ends the app's screens.
     */
    public static void exitApp() {
        AppHelper.finishActivities();
    }
}
