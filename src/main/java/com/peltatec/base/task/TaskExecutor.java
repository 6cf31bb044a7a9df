/*
 * Thin layer over ThreadHelper: execute hands the task to the background pool, and deliver posts
 * the callback to the main thread.
 */
package com.peltatec.base.task;

import com.peltatec.base.thread.ThreadHelper;

/**
 * Runs work in the background and hands its result to a callback on the main thread.
 */
public class TaskExecutor {

    public interface Callback<T> {
        void onResult(T result);
    }

    public static void execute(Runnable task) {
        ThreadHelper.runInBackground(task);
    }

    public static <T> void deliver(Callback<T> callback, T result) {
        // The callback runs later even when deliver is called on the main thread.
        ThreadHelper.runOnUiThread(() -> callback.onResult(result));
    }
}
