/*
 * Stand-in for the installment-pay SDK's worker thread (the vendor's SDK, missing here): one background thread runs
 * its tasks in order.
 */
package com.ixlelor.tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadUtils {
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "FqlPaySDK-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(Runnable runnable) {
        worker.execute(runnable);
    }

    public static void post(Runnable runnable) {
        worker.execute(runnable);
    }
}
