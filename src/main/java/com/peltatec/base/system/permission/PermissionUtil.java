/*
 * Checks for and requests the write-external-storage permission for an activity. The answer
 * arrives later in the activity's onRequestPermissionsResult, and its values can be passed to
 * isGranted.
 */
package com.peltatec.base.system.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The storage permission needed to save files to shared storage.
 */
public class PermissionUtil {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * True when the permission is held; otherwise asks for it under requestCode and returns false.
     */
    public static boolean checkAndRequest(Activity activity, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, STORAGE[0]) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The request is asynchronous: the caller gets false now and has to wait for the result
        // that carries this requestCode.
        ActivityCompat.requestPermissions(activity, STORAGE, requestCode);
        return false;
    }

    /**
     * True when the result belongs to our request and every permission in it was granted.
     */
    public static boolean isGranted(boolean isOurRequest, String[] permissions, int[] grantResults) {
        // An empty result, which Android gives when the request was interrupted, counts as not
        // granted.
        if (!isOurRequest || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
