/*
 * Base for queued transfers. It carries the queue, HTTP client, path and listener, and supplies
 * four notification helpers that subclasses call from their run method. Each helper either posts
 * the callback to the handler or calls the listener directly on the worker thread, depending on
 * notifyOnMainThread and whether a handler is set. The listener is read when the callback actually
 * runs, so a listener that DownloadQueue swaps in later also gets callbacks already posted.
 */
package com.qualeza.sindex.fileLoader;

import android.os.Handler;

import okhttp3.OkHttpClient;

public class DownloadTask extends Thread implements Runnable {

    public DownloadQueue queue;
    public Handler handler;
    /**
     * Public and non-final because DownloadQueue.enqueue replaces it when the same path is
     * enqueued again. When it is null, callbacks are skipped.
     */
    public DownloadListener listener;
    /**
     * The task's identity: DownloadQueue keys its maps on it, and UploadTask passes its local file
     * path here.
     */
    public String path;
    /**
     * Read by DownloadQueue.enqueue to replay progress to a newly attached listener.
     */
    public int progress = 0;
    /**
     * When true and a handler exists, callbacks go through the handler. Otherwise they run
     * synchronously on the calling thread.
     */
    public boolean notifyOnMainThread = true;
    protected OkHttpClient client;

    public DownloadTask(OkHttpClient client, DownloadQueue queue, Handler handler, String path, boolean notifyOnMainThread, DownloadListener listener) {
        this.client = client;
        this.queue = queue;
        this.handler = handler;
        this.listener = listener;
        this.path = path;
        this.notifyOnMainThread = notifyOnMainThread;
    }

    /**
     * All four helpers use the same dispatch rule. The null check sits inside the posted runnable
     * so it sees the listener that is current at delivery time.
     */
    protected void onStart(String filename) {
        if (notifyOnMainThread && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStart(filename);
                    }
                }
            });
        }else{
            if (listener != null) {
                listener.onStart(filename);
            }
        }
    }

    protected void onProgress(String filename, int progress) {
        if (notifyOnMainThread && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onProgress(filename, progress);
                    }
                }
            });
        }else{
            if (listener != null) {
                listener.onProgress(filename, progress);
            }
        }
    }

    protected void onSuccess(String filename, String message) {
        if (notifyOnMainThread && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSuccess(filename, message);
                    }
                }
            });
        }else{
            if (listener != null) {
                listener.onSuccess(filename, message);
            }
        }
    }

    protected void onFailure(String filename, String error) {
        if (notifyOnMainThread && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailure(filename, error);
                    }
                }
            });
        }else{
            if (listener != null) {
                listener.onFailure(filename, error);
            }
        }
    }
}
