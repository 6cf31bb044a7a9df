/*
 * Opens a new ShareDialog for the given share data on every call; nothing is kept between calls.
 */
package com.qualeza.sindex.utils;

import android.app.Activity;

import com.qualeza.sindex.model.common.ShareBean;
import com.qualeza.sindex.view.dialog.ShareDialog;

public class ShareHelper {

    public static void share(Activity activity, ShareBean shareBean) {
        new ShareDialog(activity, shareBean).show();
    }
}
