/*
 * Stand-in for the installment-pay SDK's ID-card scanner (camera OCR, missing here): no scan can be made, so the
 * screen gets the scanner's "SDK init failed" result (90110005) and there are no images.
 */
package com.ixlelor.face.idcard;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;

public class IdCardScanner {
    private static boolean vertical;

    public static void setVertical(boolean isVertical) {
        vertical = isVertical;
    }

    public static void startScan(Activity activity, boolean showGuide, String orderId, String extParams, int requestCode) {
        try {
            // Answers through onActivityResult with this requestCode and resultCode 90110005;
            // showGuide, orderId and extParams are ignored.
            activity.createPendingResult(requestCode, new Intent(), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE)
                    .send(90110005);
        } catch (PendingIntent.CanceledException ignored) {
        }
    }

    public static IDCardMsg parseResult(Intent data) {
        return null;
    }

    public static String getFrontImage() {
        return null;
    }

    public static String getBackImage() {
        return null;
    }

    public static void release(Bitmap front, Bitmap back) {
        if (front != null) front.recycle();
        if (back != null) back.recycle();
    }
}
