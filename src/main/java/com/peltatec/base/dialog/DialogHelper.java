/*
 * Shows ready-made two-button and one-button CommonDialogs for an activity. Each method builds,
 * creates and shows the dialog before it returns.
 */
package com.peltatec.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.peltatec.base.view.CommonDialog;

public class DialogHelper {

    /**
     * Either button closes the dialog, then calls listener with which = 1 (positive) or 0
     * (negative).
     */
    public static DialogBuilder showDialog(Activity activity, String title, String content, String negativeText,
                                           String positiveText, DialogInterface.OnClickListener listener) {
        CommonDialog.Builder builder = new CommonDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(content);
        // These listeners close the dialog themselves, because CommonDialog leaves closing to a
        // button's listener whenever one is given.
        builder.setNegativeButton(negativeText, (dialog, which) -> {
            dialog.dismiss();
            // 0 and 1 are passed instead of the BUTTON_ constants, so callers compare which
            // against 0 and 1.
            listener.onClick(dialog, 0);
        });
        builder.setPositiveButton(positiveText, (dialog, which) -> {
            dialog.dismiss();
            listener.onClick(dialog, 1);
        });
        Dialog dialog = builder.create();
        dialog.show();
        return new DialogBuilder(dialog);
    }

    /**
     * A null listener makes the button just close the dialog.
     */
    public static void showSingleButtonDialog(Activity activity, String title, String content, String buttonText,
                                              DialogInterface.OnClickListener listener) {
        CommonDialog.Builder builder = new CommonDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(content);
        // The listener is passed through unchanged, so a non-null listener must dismiss the dialog
        // itself.
        builder.setPositiveButton(buttonText, listener);
        builder.create().show();
    }
}
