/*
 * Custom-layout notification that follows one APK download. The constructor builds it and posts it
 * at 0%. updateProgress, notifyInstall and showFailure change the same RemoteViews and post again
 * under the fixed id 123, so each call replaces the previous state instead of adding a new
 * notification. notifyInstall also opens the package installer for the downloaded file.
 */
package com.qualeza.sindex.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.qualeza.sindex.R;

import java.io.File;

public class UpgradeNotification {
    private Context context;
    private Notification notification;
    private NotificationManager notificationManager;
    private RemoteViews remoteViews;
    private File apkFile;

    public UpgradeNotification(Context context, File apkFile) {
        this.context = context;
        this.apkFile = apkFile;
        initNotification();
    }

    private void initNotification() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.upgrade_notification_item);

        remoteViews.setTextViewText(R.id.notificationTitle, context.getString(R.string.download_ing));
        remoteViews.setTextViewText(R.id.notificationPercent, "0%");
        remoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);

        // Channels exist from Android O on; the builder below names the update channel on every
        // version, and older versions ignore it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "update";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("应用更新");
            notificationChannel.enableLights(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "update");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setTicker(context.getString(R.string.download_begin));
        builder.setContent(remoteViews);
        builder.setChannelId("update");
        // Ongoing keeps the download from being swiped away; the later flags assignment replaces
        // it with auto-cancel, so the final state can be dismissed.
        builder.setOngoing(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notification = builder.build();
        notificationManager.notify(123, notification);
    }

    public void notifyInstall() {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // From Android N, sharing a file URI with another app throws FileUriExposedException. The
        // APK is therefore exposed through the FileProvider authority with a read grant, and older
        // versions use the plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(context, "com.qualeza.sindex.provider", apkFile);
            installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The intent is sent at once to open the installer and is also kept as the tap action, so
        // a user who closes the installer can reopen it from the notification.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, installIntent, 0);

        try {
            contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }

        notification.contentIntent = contentIntent;

        remoteViews.setTextViewText(R.id.notificationTitle, context.getString(R.string.download_success));
        remoteViews.setTextViewText(R.id.notificationPercent, "100%");
        remoteViews.setProgressBar(R.id.notificationProgress, 100, 100, false);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(123, notification);
    }

    /**
     * progress is a 0 to 100 percentage from AppUpgradeService, and the bar maximum is fixed at
     * 100.
     */
    public void updateProgress(int progress) {
        remoteViews.setTextViewText(R.id.notificationPercent, progress + "%");
        remoteViews.setProgressBar(R.id.notificationProgress, 100, progress, false);
        notificationManager.notify(123, notification);
    }

    /**
     * Leaves the bar where it stopped and changes only the title; auto-cancel lets the
     * notification be dismissed.
     */
    public void showFailure() {
        remoteViews.setTextViewText(R.id.notificationTitle, context.getString(R.string.download_fail));
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(123, notification);
    }

}
