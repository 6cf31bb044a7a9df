/*
 * Dialog with a fixed layout, built only through Builder. Builder stores texts and listeners;
 * create makes the dialog, fills in the title and message, and wires each button to pass the
 * dialog and its BUTTON_ constant to the listener. The dialog comes back unshown, so callers must
 * call show.
 */
package com.peltatec.base.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.qualeza.sindex.R;

/**
 * Title, message and up to two buttons. A title, message or button whose text is empty is not
 * shown. A button with a listener leaves closing the dialog to the listener; one without closes it.
 */
public class CommonDialog extends Dialog {

    private CommonDialog(Context context) {
        super(context);
        // This must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.base_dialog_common);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String negativeText;
        private String positiveText;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
        }

        public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
        }

        public CommonDialog create() {
            // Each call makes a new dialog, so one Builder can create several dialogs with the
            // same settings.
            CommonDialog dialog = new CommonDialog(context);
            showText(dialog.findViewById(R.id.base_dialog_title), title);
            showText(dialog.findViewById(R.id.base_dialog_message), message);
            // BUTTON_NEGATIVE and BUTTON_POSITIVE are DialogInterface constants, reached through
            // CommonDialog.
            showButton(dialog, R.id.base_dialog_negative, negativeText, negativeListener, BUTTON_NEGATIVE);
            showButton(dialog, R.id.base_dialog_positive, positiveText, positiveListener, BUTTON_POSITIVE);
            return dialog;
        }

        /**
         * Null or empty text hides the view with GONE, which also removes its space. Nothing here
         * makes it visible again.
         */
        private static void showText(TextView view, String text) {
            if (TextUtils.isEmpty(text)) {
                view.setVisibility(View.GONE);
            } else {
                view.setText(text);
            }
        }

        private static void showButton(CommonDialog dialog, int id, String text,
                                       DialogInterface.OnClickListener listener, int which) {
            TextView button = dialog.findViewById(id);
            showText(button, text);
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            });
        }
    }
}
