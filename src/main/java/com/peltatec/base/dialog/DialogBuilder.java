/*
 * Wraps a dialog that is already shown, so callers can change its behaviour after DialogHelper
 * returns it.
 */
package com.peltatec.base.dialog;

import android.app.Dialog;

/**
 * A dialog shown by DialogHelper.
 */
public class DialogBuilder {
    private final Dialog dialog;

    DialogBuilder(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Back and outside taps no longer close the dialog: one of its buttons must be chosen.
     */
    public void setForceMode() {
        dialog.setCancelable(false);
    }
}
