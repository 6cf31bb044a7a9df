/*
 * Turns each ErrorRecord into a JSON entry and either uploads it at once or adds it to the
 * installed ErrorCache, uploading the oldest cached entries when enough have gathered or enough
 * time has passed. Thresholds and the last upload time live in SharedPreferences, so they survive
 * restarts. Uploads run synchronously through one lazily created ErrorUploadClient, whose callback
 * trims the cache and records the time on success. isUploading is raised before a cached upload
 * and lowered by the callback or an empty read, which keeps saveReport from starting a second
 * upload.
 */
package com.ixlelor.errorreport;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 日志上报控制（单例）：缓存、触发上传、同步回调
 */
public class ErrorReportManager {

    private static final String KEY_MAX_TIME_OUT = "max_time_out";
    private static final String KEY_LAST_UPLOAD_TIME = "last_upload_time";
    private static final String KEY_MAX_CACHE_ERROR_NUM = "max_cache_error_num";
    private static final int DEFAULT_MAX_CACHE_ERROR_NUM = 5;

    private static final String PREFS_NAME = "ErrorReportConfig";

    private static ErrorReportManager instance;
    private ErrorCache collector;
    private ErrorUploadClient uploader;
    // 防止 uploadCached 重入
    private volatile boolean isUploading = false;

    private SharedPreferences prefs;

    public interface ErrorCache {
        void addError(String error);
        List<String> getErrors(int num);
        long getSize();
        void reset();
        void removeOldest(int size);
    }

    private ErrorReportManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static ErrorReportManager getInstance(Context context) {
        // Only the application context is kept, so an Activity passed in is not held; the first
        // caller's context fixes the preferences for the process.
        Context appContext = context.getApplicationContext();
        if (instance == null) {
            synchronized (ErrorReportManager.class) {
                if (instance == null) {
                    instance = new ErrorReportManager(appContext);
                }
            }
        }
        return instance;
    }

    // 在当前线程同步上传，结果通过 ErrorUploadClient 的回调返回
    private synchronized void uploadCached(int cacheSize) {
        // Needs setCollector to have run first; ErrorCollector.init does this.
        if (collector == null) return;

        List<String> cachedList = collector.getErrors(cacheSize);
        if (cachedList == null) {
            isUploading = false;
            return;
        }

        int listSize = cachedList.size();
        if (listSize <= 0) {
            isUploading = false;
            return;
        }
        // Runs the HTTP request on the current thread while this instance's lock is held, so
        // concurrent saveReport calls wait for it; listSize becomes the count the success callback
        // removes.
        getUploader().upload(cachedList, listSize, false);
    }

    public ErrorUploadClient getUploader() {
        if (uploader != null) return uploader;
        uploader = new ErrorUploadClient();
        uploader.setCallback(new ErrorUploadClient.UploadCallback() {
            @Override
            public void onSuccess(int size, boolean isSaveImmediately) {
                // Immediate uploads never came from the cache, so they neither trim it nor touch
                // the upload time or the flag.
                if (isSaveImmediately) return;
                if (collector != null) {
                    // Removes from the front, matching getErrors, which read from the front;
                    // entries added during the upload sit behind them and stay.
                    collector.removeOldest(size);
                }
                setLastUploadTime(FileUtils.currentTimeSeconds());
                isUploading = false;
            }

            @Override
            public void onFailure(boolean isSaveImmediately) {
                if (isSaveImmediately) return;
                isUploading = false;
            }
        });
        return uploader;
    }

    public void setMaxTimeOut(int timeOut) {
        prefs.edit().putInt(KEY_MAX_TIME_OUT, timeOut).apply();
    }

    public void setLastUploadTime(long uploadTime) {
        prefs.edit().putLong(KEY_LAST_UPLOAD_TIME, uploadTime).apply();
    }

    public synchronized void saveReport(ErrorRecord model, boolean isSaveImmediately) {
        if (model == null) return;
        try {
            JSONObject object = new JSONObject();
            object.put("mobile_platform", FileUtils.getPlatformId());
            object.put("machine_type", FileUtils.getDeviceModel() + "(" + FileUtils.getOsVersion() + ")");
            // Seconds since the epoch, not milliseconds.
            object.put("upload_time", FileUtils.currentTimeSeconds());
            object.put("app_version_state", "0");
            object.put("app_type", model.appType);
            object.put("machine_code", model.machineCode);
            object.put("mobile_platform_channel", model.platformChannel);
            object.put("app_version", model.appVersion);
            object.put("channel", model.channel);
            object.put("uid", model.uid);
            object.put("error_url", model.errorUrl);
            object.put("error_type", model.errorType);
            object.put("error_code", model.errorCode);
            object.put("tag", model.tag);
            object.put("error_msg", model.errorMsg);

            if (isSaveImmediately) {
                ArrayList<String> list = new ArrayList<>();
                list.add(object.toString());
                // Size 0 and the immediate flag make both callbacks return early, so a failed
                // immediate upload is not retried.
                getUploader().upload(list, 0, true);
            } else {
                if (collector != null) {
                    collector.reset();
                    collector.addError(object.toString());
                    int cacheErrorNum = getMaxCacheErrorNum();
                    long interval = FileUtils.currentTimeSeconds() - getLastUploadTime();
                    // With the defaults of 5 entries and 1000 seconds and no stored upload time,
                    // the interval equals the current epoch seconds, far above 1000, so the first
                    // cached error triggers an upload; afterwards one starts at the fifth cached
                    // entry or after more than 1000 seconds since the last success.
                    if (collector.getSize() >= cacheErrorNum || interval > getMaxTimeOut()) {
                        if (!isUploading) {
                            isUploading = true;
                            uploadCached(cacheErrorNum);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setCollector(ErrorCache collector) {
        this.collector = collector;
    }

    public void flushCache() {
        if (collector == null) return;
        collector.reset();
        // Uploads the whole cache in one request; it neither checks nor sets isUploading.
        uploadCached((int) collector.getSize());
    }

    public void setMaxCacheErrorNum(int num) {
        prefs.edit().putInt(KEY_MAX_CACHE_ERROR_NUM, num).apply();
    }

    public int getMaxTimeOut() {
        // Compared with a difference of epoch seconds, so the default means 1000 seconds.
        return prefs.getInt(KEY_MAX_TIME_OUT, 1000);
    }

    public long getLastUploadTime() {
        return prefs.getLong(KEY_LAST_UPLOAD_TIME, 0L);
    }

    public int getMaxCacheErrorNum() {
        return prefs.getInt(KEY_MAX_CACHE_ERROR_NUM, DEFAULT_MAX_CACHE_ERROR_NUM);
    }
}
