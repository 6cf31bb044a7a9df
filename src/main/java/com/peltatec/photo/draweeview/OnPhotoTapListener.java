/*
 * Callbacks from PhotoDraweeView for a single tap inside the fitted photo or outside it.
 */
package com.peltatec.photo.draweeview;

import android.view.View;

public interface OnPhotoTapListener {
    /**
     * x and y are the tap's place in the photo, each from 0 to 1.
     */
    void onPhotoTap(View view, float x, float y);

    void onOutsidePhotoTap();
}
