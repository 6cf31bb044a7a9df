/*
 * Stand-in for the installment-pay SDK's dialog helper (the vendor's SDK, missing here): a plain list dialog.
 */
package com.ixlelor.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public class DialogUtils {
    public static Dialog create(Activity activity, String title, String[] items,
                                DialogInterface.OnClickListener onClick, DialogInterface.OnCancelListener onCancel) {
        return new AlertDialog.Builder(activity).setTitle(title).setItems(items, onClick).setOnCancelListener(onCancel).create();
    }
}
