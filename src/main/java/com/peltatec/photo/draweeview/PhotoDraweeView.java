/*
 * Shows a photo scaled to fit and centred, and turns confirmed single taps into either a position
 * within the photo or a call saying the tap missed it. The constructor fixes FIT_CENTER and sends
 * touches through a GestureDetector. onTap repeats the same fit to find where the photo is drawn,
 * using the size stored by updateImageSize.
 */
package com.peltatec.photo.draweeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.GenericDraweeView;

/**
 * A Fresco view that fits the whole photo in itself and reports single taps on or beside the
 * photo. updateImageSize gives the photo's size once it is known; until then the whole view counts
 * as the photo.
 */
public class PhotoDraweeView extends GenericDraweeView {
    private final GestureDetector gestureDetector;
    private OnPhotoTapListener onPhotoTapListener;
    private int imageWidth;
    private int imageHeight;

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // onTap's rectangle math assumes this scale type, so changing it would make the reported
        // fractions disagree with the drawn photo.
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the rest of the gesture coming to this view, which
                // the detector needs before it can confirm a tap.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        onPhotoTapListener = listener;
    }

    public void updateImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    private void onTap(float x, float y) {
        if (onPhotoTapListener == null) {
            return;
        }
        float width = getWidth();
        float height = getHeight();
        if (imageWidth > 0 && imageHeight > 0) {
            // Example: a 1080x1920 view and a 1000x500 photo give scale min(1.08, 3.84) = 1.08, so
            // the photo is drawn at 1080x540.
            float scale = Math.min(width / imageWidth, height / imageHeight);
            width = imageWidth * scale;
            height = imageHeight * scale;
        }
        float left = (getWidth() - width) / 2;
        // Continuing the example, left is 0 and top is (1920 - 540) / 2 = 690. A tap at (540, 960)
        // reports (0.5, 0.5), and one at y = 300 goes to onOutsidePhotoTap.
        float top = (getHeight() - height) / 2;
        if (x >= left && x <= left + width && y >= top && y <= top + height) {
            onPhotoTapListener.onPhotoTap(this, (x - left) / width, (y - top) / height);
        } else {
            onPhotoTapListener.onOutsidePhotoTap();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events the detector does not consume fall through to the parent view's own handling.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
