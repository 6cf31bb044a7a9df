/*
 * Thin wrappers that show a short centred toast, or build a CommonDialog with a message and one or
 * two buttons and show it at once. Each call creates a fresh builder and dialog and keeps no
 * reference, so closing a dialog later has to go through the dialog handed to a click listener.
 */
package com.qualeza.sindex.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

import com.peltatec.base.view.CommonDialog;

public class DialogUtils {

    public static void showToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // 设置 Toast 的位置
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showAlertDialog(Context context, String msg, String positiveText) {
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        builder.setMessage(msg);
        // The negative button gets neither text nor listener, so only the positive button is
        // configured, and its click just dismisses the dialog.
        builder.setNegativeButton(null, null);
        builder.setPositiveButton(positiveText, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    public static void showAlertDialogWithListener(Context context, String msg, String positiveText, DialogInterface.OnClickListener positiveListener) {
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        builder.setMessage(msg);
        builder.setNegativeButton(null, null);
        // Click handling here is entirely up to positiveListener, which takes the place of the
        // dismiss lambda used in showAlertDialog.
        builder.setPositiveButton(positiveText, positiveListener);
        builder.create().show();
    }

    public static void showConfirmDialog(Context context,
                                         String msg, // 提示
                                         String positiveText,
                                         DialogInterface.OnClickListener positiveListener,
                                         String negativeText,
                                         DialogInterface.OnClickListener negativeListener) {
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        builder.setMessage(msg);
        // Both buttons get caller-supplied text and listeners, so either listener may be null if
        // the caller passes one.
        builder.setNegativeButton(negativeText, negativeListener);
        builder.setPositiveButton(positiveText, positiveListener);
        builder.create().show();
    }

    public static void showTitledConfirmDialog(Context context, String title,
                                         String msg, // 提示
                                         String positiveText,
                                         DialogInterface.OnClickListener positiveListener,
                                         String negativeText,
                                         DialogInterface.OnClickListener negativeListener) {
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        // Same as showConfirmDialog, except that a title is set before the message.
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setNegativeButton(negativeText, negativeListener);
        builder.setPositiveButton(positiveText, positiveListener);
        builder.create().show();
    }
}
