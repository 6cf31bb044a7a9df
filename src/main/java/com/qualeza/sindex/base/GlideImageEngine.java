/*
 * Provides the picture selector's ImageEngine on top of Glide as one lazily created, shared
 * instance. GIFs load as animations. Folder covers and grid cells load as fixed-size,
 * centre-cropped thumbnails with a placeholder, and folder covers also get rounded corners. The
 * two preview loads decode a Bitmap first, then show it in the plain ImageView or, for long
 * images, in a SubsamplingScaleImageView that can zoom and pan, leaving only one of the two views
 * visible. The overload that takes an OnImageCompleteCallback also reports the start and end of
 * loading, so a loading indicator can be shown and hidden.
 */
package com.qualeza.sindex.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.qualeza.sindex.R;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

public class GlideImageEngine implements ImageEngine {
    /**
     * Created on the first getInstance call; the second null check inside the lock keeps two
     * threads from each building one.
     */
    private static GlideImageEngine instance;

    private GlideImageEngine() {
    }

    public static GlideImageEngine getInstance() {
        if (instance == null) {
            synchronized (GlideImageEngine.class) {
                if (instance == null) {
                    instance = new GlideImageEngine();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadAsGifImage(Context context, String url, ImageView imageView) {
        com.bumptech.glide.Glide.with(context).asGif().load(url).into(imageView);
    }

    @Override
    public void loadFolderImage(Context context, String url, final ImageView imageView) {
        // override sets the size to 180x180 and sizeMultiplier(0.5f) halves it, so the cover is
        // decoded at about 90x90 before the centre crop.
        com.bumptech.glide.Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop()
                .sizeMultiplier(0.5f)
                .apply(new RequestOptions().placeholder(R.drawable.picture_image_placeholder))
                .into(new BitmapImageViewTarget(imageView) {
            // Replaces the target's default bitmap handling and wraps the bitmap in a drawable
            // whose corners are rounded by 8 pixels.
            @Override
            protected void setResource(Bitmap bitmap) {
                androidx.core.graphics.drawable.RoundedBitmapDrawable roundedDrawable = androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                roundedDrawable.setCornerRadius(8.0f);
                imageView.setImageDrawable(roundedDrawable);
            }
        });
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        // Grid cells request 200x200 centre-cropped images with the same placeholder as folder
        // covers.
        com.bumptech.glide.Glide.with(context).load(url).override(200, 200).centerCrop()
                .apply(new RequestOptions().placeholder(R.drawable.picture_image_placeholder)).into(imageView);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        com.bumptech.glide.Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImage(Context context, String url, final ImageView imageView, final SubsamplingScaleImageView subsamplingScaleImageView) {
        // Loaded as a Bitmap so its width and height can be measured to choose which view shows
        // it.
        com.bumptech.glide.Glide.with(context).asBitmap().load(url).into(new com.bumptech.glide.request.target.ImageViewTarget<Bitmap>(imageView) {
            @Override
            protected void setResource(Bitmap bitmap) {
                // A null result changes neither view's visibility or content.
                if (bitmap != null) {
                    // Exactly one of the two views is made visible: the subsampling view for long
                    // images, the ImageView otherwise.
                    boolean isLongImage = MediaUtils.isLongImg(bitmap.getWidth(), bitmap.getHeight());
                    subsamplingScaleImageView.setVisibility(isLongImage ? View.VISIBLE : View.GONE);
                    imageView.setVisibility(isLongImage ? View.GONE : View.VISIBLE);
                    if (!isLongImage) {
                        imageView.setImageBitmap(bitmap);
                        return;
                    }
                    // Long images get quick scale, zoom and pan, a 100 ms double-tap zoom and a
                    // centre-crop minimum scale. They then start from a state of scale 0 at point
                    // (0,0) with no rotation.
                    subsamplingScaleImageView.setQuickScaleEnabled(true);
                    subsamplingScaleImageView.setZoomEnabled(true);
                    subsamplingScaleImageView.setPanEnabled(true);
                    subsamplingScaleImageView.setDoubleTapZoomDuration(100);
                    subsamplingScaleImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                    subsamplingScaleImageView.setDoubleTapZoomDpi(2);
                    subsamplingScaleImageView.setImage(ImageSource.bitmap(bitmap), new ImageViewState(0.0f, new PointF(0.0f, 0.0f), 0));
                }
            }
        });
    }

    /**
     * Does the same as the overload without a callback, but also reports loading through the
     * callback, which may be null.
     */
    @Override
    public void loadImage(Context context, String url, final ImageView imageView, final SubsamplingScaleImageView subsamplingScaleImageView, final OnImageCompleteCallback onImageCompleteCallback) {
        com.bumptech.glide.Glide.with(context).asBitmap().load(url).into(new com.bumptech.glide.request.target.ImageViewTarget<Bitmap>(imageView) {
            @Override
            protected void setResource(Bitmap bitmap) {
                // The indicator is hidden before the null check, so it also goes away when the
                // bitmap is null.
                if (onImageCompleteCallback != null) {
                    onImageCompleteCallback.onHideLoading();
                }
                if (bitmap != null) {
                    boolean isLongImage = MediaUtils.isLongImg(bitmap.getWidth(), bitmap.getHeight());
                    subsamplingScaleImageView.setVisibility(isLongImage ? View.VISIBLE : View.GONE);
                    imageView.setVisibility(isLongImage ? View.GONE : View.VISIBLE);
                    if (!isLongImage) {
                        imageView.setImageBitmap(bitmap);
                        return;
                    }
                    subsamplingScaleImageView.setQuickScaleEnabled(true);
                    subsamplingScaleImageView.setZoomEnabled(true);
                    subsamplingScaleImageView.setPanEnabled(true);
                    subsamplingScaleImageView.setDoubleTapZoomDuration(100);
                    subsamplingScaleImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                    subsamplingScaleImageView.setDoubleTapZoomDpi(2);
                    subsamplingScaleImageView.setImage(ImageSource.bitmap(bitmap), new ImageViewState(0.0f, new PointF(0.0f, 0.0f), 0));
                }
            }

            @Override
            public void onLoadFailed(Drawable drawable) {
                // The super call keeps ImageViewTarget's own failure handling, so the ImageView
                // still gets the failure drawable before the indicator is hidden.
                super.onLoadFailed(drawable);
                if (onImageCompleteCallback != null) {
                    onImageCompleteCallback.onHideLoading();
                }
            }

            @Override
            public void onLoadStarted(Drawable drawable) {
                // The indicator is shown after the super call has put any placeholder in place.
                super.onLoadStarted(drawable);
                if (onImageCompleteCallback != null) {
                    onImageCompleteCallback.onShowLoading();
                }
            }
        });
    }
}
