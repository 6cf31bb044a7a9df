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

    public void setHandler(Handler handler) {
        this.handler = handler;
        taskQueue = new DownloadQueue(this.handler);
    }


    public void downloadWithParams(final String url, final String filename,
                                   final String path, final HashMap<String, String> params, final boolean notifyOnMainThread, final DownloadListener listener) {
        if (TextUtils.isEmpty(path)
                || url.trim().equals("") || !path.startsWith("http")) {
            dispatchCallback(url, "路径有误！", notifyOnMainThread, listener);
            return;
        }
        File file = new File(url);
        if (!file.exists()) {
            dispatchCallback(url, "文件不存在", notifyOnMainThread, listener);
            return;
        }
        UploadTask downloadTask = new UploadTask(NetClient.getClient(), taskQueue, handler, url, filename, path, params, notifyOnMainThread, listener);
        taskQueue.enqueue(downloadTask);
    }

    public void download(String url, String filename, String path, boolean notifyOnMainThread, final DownloadListener listener) {
        downloadWithParams(url, filename, path, null, notifyOnMainThread, listener);
    }
}
