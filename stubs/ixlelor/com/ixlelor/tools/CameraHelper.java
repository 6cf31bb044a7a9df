/*
 * Stand-in for the installment-pay SDK's camera and gallery helper (the vendor's SDK, missing here): the system
 * camera and picker; a photo is shared through the app's file provider.
 */
package com.ixlelor.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

public class CameraHelper {
    public static void captureImage(Activity activity, String path, int requestCode, int permissionCode) {
        if (!ContextChecker.hasCameraPermission(activity)) {
            ContextChecker.requestCameraPermission(activity, permissionCode);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(activity, intent, new File(path)));
        activity.startActivityForResult(intent, requestCode);
    }

    public static void pickImage(Activity activity, int requestCode, int permissionCode) {
        if (!ContextChecker.hasStoragePermission(activity)) {
            ContextChecker.requestStoragePermission(activity, permissionCode);
            return;
        }
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
    }

    public static Uri getFileUri(Activity activity, Intent intent, File file) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
    }
}
