/*
 * Copies files, saves a copy of an image into the public DCIM/Camera folder, announces files to
 * the media scanner, deletes directory trees and closes streams quietly. saveImageToAlbum builds
 * the target path and hands the copy to copyFileAsync, which runs copyFile as a TaskExecutor task
 * and delivers its boolean. On true the copy is announced to the scanner, and the ResultCallback
 * gets 1 or 0 with a message. copyFile validates its arguments and turns every exception into
 * false, while doCopyFile moves the bytes and checks lengths.
 */
package com.qualeza.sindex.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.peltatec.base.task.TaskExecutor;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils {
    /**
     * Most bytes asked of one transferFrom call: 30 MiB, that is 30 × 1024 × 1024.
     */
    private static final long FILE_COPY_BUFFER_SIZE = 31457280L;
    private static final String DCIM = "Camera";


    /**
     * 通知媒体库刷新
     */
    public static void notifyMediaScanner(Context context, File file) {
        // Every Throwable, including the one raised for a file with no parent, is caught and
        // printed, so a scan problem cannot break the caller.
        try {
            // 文件所在的目录
            File parentFile = file.getParentFile();
            // 通知图库刷新
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            scanIntent.setData(contentUri);
            context.sendBroadcast(scanIntent);

            // From KitKat the parent directory is scanned through MediaScannerConnection; earlier
            // versions get a media-mounted broadcast for it instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String path = parentFile.getAbsolutePath();
                MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
            } else {
                Uri uri = Uri.fromFile(parentFile);
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void saveImageToAlbum(Context context, File srcFile, String suffix, ResultCallback callback) {
        try {
            File dcimFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            // Here the method returns after a toast without calling callback, so a caller waiting
            // for a result gets none.
            if (dcimFile == null || !dcimFile.exists()) {
                ToastUtils.showToast("保存失败，请检查是否有SD卡");
                return;
            }

            File dstFile = new File(dcimFile, DCIM);
            if (!dstFile.exists()) {
                dstFile.mkdirs();
            }

            // For example, "a.jpg" with suffix ".jpg" becomes "a.jpg_bak.jpg". A writable file
            // already at that path is overwritten.
            dstFile = new File(dstFile, srcFile.getName() + "_bak" + suffix);

            File finalDstFile = dstFile;
            copyFileAsync(srcFile, dstFile, (result) -> {
                String message;
                int flag;
                if (result) {
                    flag = 1;
                    message = "已保存到相册";
                    FileUtils.notifyMediaScanner(context, finalDstFile);
                } else {
                    flag = 0;
                    message = "保存失败，请检查是否有SD卡";
                }
                callback.onResult(flag, message);
            });
        } catch (Exception e) {
            // Only failures while preparing the copy land here; copy failures arrive as false in
            // the lambda above.
            callback.onResult(0, "保存图片失败");
        }
    }


    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }


    /**
     * 递归删除文件
     */
    public static void deleteRecursively(File file) {
        // Children go first because a directory must be empty to be deleted. Delete results are
        // ignored.
        if (file == null || !file.exists()) return;

        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                deleteRecursively(f);
            }
            file.delete();
        }
    }

    public static void copyFileAsync(File src, File dst, TaskExecutor.Callback<Boolean> cb) {
        // Copy failures reach cb only as false, since copyFile catches exceptions itself.
        TaskExecutor.execute(() -> {
            boolean result = FileUtils.copyFile(src, dst);
            TaskExecutor.deliver(cb, result);
        });
    }

    private static void doCopyFile(File srcFile, File destFile, boolean preserveFileDate) throws IOException {
        if (!destFile.exists() || !destFile.isDirectory()) {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            FileChannel input = null;
            FileChannel output = null;

            try {
                fis = new FileInputStream(srcFile);
                fos = new FileOutputStream(destFile);
                input = fis.getChannel();
                output = fos.getChannel();
                long size = input.size();
                long pos = 0L;

                // transferFrom may move fewer bytes than asked, so pos grows by the actual count.
                // A 70 MiB source, with each call fully served, goes in chunks of 30, 30 and 10
                // MiB.
                while(pos < size) {
                    long count = size - pos > FILE_COPY_BUFFER_SIZE ? FILE_COPY_BUFFER_SIZE : size - pos;
                    pos += output.transferFrom(input, pos, count);
                }
            } finally {
                closeQuietly(output);
                closeQuietly(fos);
                closeQuietly(input);
                closeQuietly(fis);
            }

            // Lengths are compared after all handles are closed. A short copy becomes an
            // IOException, which copyFile turns into false.
            if (srcFile.length() != destFile.length()) {
                throw new IOException("Failed to copy full contents from '" + srcFile + "' to '" + destFile + "'");
            } else {
                if (preserveFileDate) {
                    destFile.setLastModified(srcFile.lastModified());
                }

            }
        } else {
            throw new IOException("Destination '" + destFile + "' exists but is a directory");
        }
    }

    public static boolean copyFile(File srcFile, File destFile) {
        try {
            if (srcFile == null) {
                throw new NullPointerException("Source must not be null");
            } else if (destFile == null) {
                throw new NullPointerException("Destination must not be null");
            } else if (!srcFile.exists()) {
                throw new FileNotFoundException("Source '" + srcFile + "' does not exist");
            } else if (srcFile.isDirectory()) {
                throw new IOException("Source '" + srcFile + "' exists but is a directory");
            } else if (srcFile.getCanonicalPath().equals(destFile.getCanonicalPath())) {
                throw new IOException("Source '" + srcFile + "' and destination '" + destFile + "' are the same");
            } else {
                File parentFile = destFile.getParentFile();
                // mkdirs returns false when the directory already exists, so only a path that is
                // still not a directory counts as a failure.
                if (parentFile != null && !parentFile.mkdirs() && !parentFile.isDirectory()) {
                    throw new IOException("Destination '" + parentFile + "' directory cannot be created");
                } else if (destFile.exists() && !destFile.canWrite()) {
                    throw new IOException("Destination '" + destFile + "' exists but is read-only");
                } else {
                    doCopyFile(srcFile, destFile, true);
                    return true;
                }

            }
        } catch (Exception e) {
            // Every validation and copy exception is printed here, so callers only ever see true
            // or false.
            e.printStackTrace();
        }
        return false;
    }

}
