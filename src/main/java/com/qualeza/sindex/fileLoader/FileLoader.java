/*
 * Entry point for uploads, held as a single enum instance. setHandler must be called first, since
 * it both stores the callback handler and creates the DownloadQueue that every upload goes
 * through. uploadWithParams checks the URL and local file up front and reports problems as a
 * failure through the same listener. Only then does it build an UploadTask and enqueue it.
 */
package com.qualeza.sindex.fileLoader;

import android.os.Handler;
import android.text.TextUtils;

import com.qualeza.sindex.net.NetClient;
import com.peltatec.base.log.LogUtil;

import java.io.File;
import java.util.HashMap;

public enum FileLoader {
    instance;

    private Handler handler;

    private DownloadQueue taskQueue;

    public static void log(Object message) {
        LogUtil.log("FileLoader", message);
    }

    /**
     * Reports only failures. It is used for the early rejections in uploadWithParams and follows
     * the same handler-or-direct rule as the tasks.
     */
    private void dispatchCallback(final String path, final String error, boolean notifyOnMainThread, final DownloadListener listener) {
        if (notifyOnMainThread && handler != null) {
            handler.post(() -> {
                if (listener != null) {
                    listener.onFailure(path, error);
                }
            });
        } else {
            if (listener != null) {
                listener.onFailure(path, error);
            }
        }
    }

    /**
     * Calling this again replaces the queue. Tasks already created keep the old queue, and new
     * uploads are not checked against the old queue's paths.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
        taskQueue = new DownloadQueue(this.handler);
    }


    public void uploadWithParams(final String localPath, final String fieldName,
                                 final String uploadUrl, final HashMap<String, String> params, final boolean notifyOnMainThread, final DownloadListener listener) {
        if (TextUtils.isEmpty(uploadUrl)
                || localPath.trim().equals("") || !uploadUrl.startsWith("http")) {
            dispatchCallback(localPath, "路径有误！", notifyOnMainThread, listener);
            return;
        }
        File file = new File(localPath);
        if (!file.exists()) {
            dispatchCallback(localPath, "文件不存在", notifyOnMainThread, listener);
            return;
        }
        // params travel on to UploadTask, which sends each entry as a request header.
        UploadTask uploadTask = new UploadTask(NetClient.getClient(), taskQueue, handler, localPath, fieldName, uploadUrl, params, notifyOnMainThread, listener);
        taskQueue.enqueue(uploadTask);
    }

    public void upload(String localPath, String fieldName, String uploadUrl, boolean notifyOnMainThread, final DownloadListener listener) {
        // Same upload with no extra headers.
        uploadWithParams(localPath, fieldName, uploadUrl, null, notifyOnMainThread, listener);
    }
}
