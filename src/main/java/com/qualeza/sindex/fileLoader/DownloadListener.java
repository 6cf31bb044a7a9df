package com.qualeza.sindex.fileLoader;

public interface DownloadListener {

    void onStart(String path);

    void onProgress(String path, int i);

    void onSuccess(String path, String message);

    void onFailure(String path, String error);
}
