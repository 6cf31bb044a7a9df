/*
 * Two shared executors: a handler on the main looper, and a cached thread pool that creates
 * threads as needed and reuses idle ones.
 */
package com.peltatec.base.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadHelper {
    /**
     * The handler is created when the class loads, so the main looper must already exist, as it
     * does in an app process.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    public static void runInBackground(Runnable task) {
        BACKGROUND.execute(task);
    }

    /**
     * Posts the task to the main thread, also when called from it.
     */
    public static void runOnUiThread(Runnable task) {
        MAIN.post(task);
    }
}
