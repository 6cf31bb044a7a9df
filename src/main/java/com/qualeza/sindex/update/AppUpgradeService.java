/*
 * Downloads the upgrade APK in the background and drives its progress notification. onStartCommand
 * stores the download_url extra in a field before IntentService queues the intent. onHandleIntent
 * then runs on the worker thread and downloads whatever URL the field holds at that moment. The
 * body is streamed into a file in the upgrade cache directory while UpgradeNotification shows the
 * percentage, and then the installer opens.
 */
package com.qualeza.sindex.update;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.qualeza.sindex.R;
import com.qualeza.sindex.utils.AppCacheFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AppUpgradeService extends IntentService {
    /**
     * Written on the main thread by each start and read on the worker thread, so a later start
     * replaces the URL that an earlier queued intent will use.
     */
    private String downloadUrl;

    public AppUpgradeService() {
        super("AppUpgradeService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            downloadUrl = intent.getStringExtra("download_url");
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!TextUtils.isEmpty(downloadUrl)) {
            downloadApk(downloadUrl);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void downloadApk(String url) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        Request request = requestBuilder.build();
        OkHttpClient client = new OkHttpClient();
        try {
            // A blocking call, which is allowed because onHandleIntent runs off the main thread; a
            // status that is not a success ends quietly without a notification.
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                return;
            }

            File apkDirectory = AppCacheFileUtil.getCacheDir(AppCacheFileUtil.CacheFileType.Upgrade);
            // The file is named after the app_name string, and any earlier download at that path
            // is deleted first.
            File apkFile = new File(apkDirectory, getString(R.string.app_name));

            if (apkFile.exists()) {
                apkFile.delete();
            }
            // Stays 1 when the header is missing or not a number, so the divisor used for the
            // percentage is never zero.
            long contentLength = 1;
            try {
                contentLength = Long.parseLong(response.header("Content-Length", "1"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            InputStream inputStream = response.body().byteStream();

            downloadToFile(contentLength, inputStream, apkFile);

            response.body().close();
            if (inputStream != null) {
                inputStream.close();
            }
            // Stops the service once the stream is written; an I/O error skips this and is only
            // logged.
            stopSelf();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void downloadToFile(long contentLength, InputStream inputStream, File apkFile) throws IOException {
        UpgradeNotification upgradeNotification = new UpgradeNotification(this, apkFile);

        OutputStream outputStream = new FileOutputStream(apkFile);

        // Reads in 5 KiB chunks; the loop stops when read returns 0 or -1.
        byte buffer[] = new byte[1024 * 5];
        int newBytes = 0;
        long hasReadBytes = 0;
        contentLength = contentLength > 0 ? contentLength : 1;
        int lastProgress = 0;
        int progress = 0;

        try {
            while ((newBytes = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, newBytes);
                hasReadBytes = hasReadBytes + newBytes;
                // For example, 2,560 of 10,240 bytes gives 25. The notification is posted again
                // only when the value rises above the last one sent, so at most once per percent.
                progress = (int) (hasReadBytes * 1.0f / contentLength * 100);
                if (progress > lastProgress) { //防止同一个进度更新多次
                    upgradeNotification.updateProgress(progress);
                    lastProgress = progress;
                }
            }

            upgradeNotification.notifyInstall();

        } catch (Exception e) {
            e.printStackTrace();
            upgradeNotification.showFailure();
        } finally {
            outputStream.close();
        }
    }

}
