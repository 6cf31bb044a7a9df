/*
 * Callbacks for one transfer's start, percentage progress, success message and failure text, each
 * keyed by task path.
 */
package com.qualeza.sindex.fileLoader;

public interface DownloadListener {

    void onStart(String path);

    void onProgress(String path, int progress);

    void onSuccess(String path, String message);

    void onFailure(String path, String error);
}
