package com.qualeza.sindex.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.f_2;
import com.bumptech.glide.request.g_2;
import com.bumptech.glide.request.j.b_2;
import com.qualeza.sindex.R;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

public class GlideImageEngine implements ImageEngine {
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
    public void loadAsGifImage(Context context, String str, ImageView imageView) {
        com.bumptech.glide.c_2.e(context).asGif().load(str).into(imageView);
    }

    @Override
    public void loadFolderImage(Context context, String str, final ImageView imageView) {
        ((f_2) ((f_2) ((f_2) com.bumptech.glide.c_2.e(context).asBitmap().load(str).override(180, 180)).centerCrop())
                .sizeMultiplier(0.5f))
                .apply(new g_2().placeholder(R.drawable.picture_image_placeholder))
                .into(new b_2(imageView) {
            @Override
            protected void a(Bitmap bitmap) {
                androidx.core.graphics.drawable.c_2 roundedDrawable = androidx.core.graphics.drawable.d_2.a(context.getResources(), bitmap);
                roundedDrawable.a(8.0f);
                imageView.setImageDrawable(roundedDrawable);
            }
        });
    }

    @Override
    public void loadGridImage(Context context, String str, ImageView imageView) {
        ((f_2) ((f_2) com.bumptech.glide.c_2.e(context).load(str).override(200, 200)).centerCrop())
                .apply(new g_2().placeholder(R.drawable.picture_image_placeholder)).into(imageView);
    }

    @Override
    public void loadImage(Context context, String str, ImageView imageView) {
        com.bumptech.glide.c_2.e(context).load(str).into(imageView);
    }

    @Override
    public void loadImage(Context context, String str, final ImageView imageView, final SubsamplingScaleImageView subsamplingScaleImageView) {
        com.bumptech.glide.c_2.e(context).asBitmap().load(str).into(new com.bumptech.glide.request.j.f_2<Bitmap>(imageView) {
            @Override
            protected void a(Bitmap bitmap) {
                if (bitmap != null) {
                    boolean isLongImage = MediaUtils.isLongImg(bitmap.getWidth(), bitmap.getHeight());
                    subsamplingScaleImageView.setVisibility(isLongImage ? 0 : 8);
                    imageView.setVisibility(isLongImage ? 8 : 0);
                    if (!isLongImage) {
                        imageView.setImageBitmap(bitmap);
                        return;
                    }
                    subsamplingScaleImageView.setQuickScaleEnabled(true);
                    subsamplingScaleImageView.setZoomEnabled(true);
                    subsamplingScaleImageView.setPanEnabled(true);
                    subsamplingScaleImageView.setDoubleTapZoomDuration(100);
                    subsamplingScaleImageView.setMinimumScaleType(2);
                    subsamplingScaleImageView.setDoubleTapZoomDpi(2);
                    subsamplingScaleImageView.setImage(ImageSource.bitmap(bitmap), new ImageViewState(0.0f, new PointF(0.0f, 0.0f), 0));
                }
            }
        });
    }

    @Override
    public void loadImage(Context context, String str, final ImageView imageView, final SubsamplingScaleImageView subsamplingScaleImageView, final OnImageCompleteCallback onImageCompleteCallback) {
        com.bumptech.glide.c_2.e(context).asBitmap().load(str).into(new com.bumptech.glide.request.j.f_2<Bitmap>(imageView) {
            @Override
            protected void a(Bitmap bitmap) {
                OnImageCompleteCallback callback = onImageCompleteCallback;
                if (callback != null) {
                    callback.onHideLoading();
                }
                if (bitmap != null) {
                    boolean isLongImage = MediaUtils.isLongImg(bitmap.getWidth(), bitmap.getHeight());
                    subsamplingScaleImageView.setVisibility(isLongImage ? 0 : 8);
                    imageView.setVisibility(isLongImage ? 8 : 0);
                    if (!isLongImage) {
                        imageView.setImageBitmap(bitmap);
                        return;
                    }
                    subsamplingScaleImageView.setQuickScaleEnabled(true);
                    subsamplingScaleImageView.setZoomEnabled(true);
                    subsamplingScaleImageView.setPanEnabled(true);
                    subsamplingScaleImageView.setDoubleTapZoomDuration(100);
                    subsamplingScaleImageView.setMinimumScaleType(2);
                    subsamplingScaleImageView.setDoubleTapZoomDpi(2);
                    subsamplingScaleImageView.setImage(ImageSource.bitmap(bitmap), new ImageViewState(0.0f, new PointF(0.0f, 0.0f), 0));
                }
            }

            @Override
            public void a(Drawable drawable) {
                super.a(drawable);
                OnImageCompleteCallback callback = onImageCompleteCallback;
                if (callback != null) {
                    callback.onHideLoading();
                }
            }

            @Override
            public void b(Drawable drawable) {
                super.b(drawable);
                OnImageCompleteCallback callback = onImageCompleteCallback;
                if (callback != null) {
                    callback.onShowLoading();
                }
            }
        });
    }
}
