/*
 * Loads images into Fresco SimpleDraweeViews and finds an image's file in Fresco's disk caches.
 * loadImage turns a string into a Uri, treating anything without a known prefix as a local path.
 * It then builds a resized, progressive request and installs a new controller built from the
 * view's old one. getCachedFile derives the encoded cache key for the Uri and checks the main
 * cache, then the small-image cache. Fresco must be initialised before these methods run.
 */
package com.qualeza.sindex.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.peltatec.base.util.DisplayUtils;

import java.io.File;

public class ImageLoader {
    private static final int imageRowCount = 3;
    /**
     * A third of the screen width, e.g. 360 px on a 1080 px screen. It is computed once at class
     * load and used as the square resize target by loadImage(view, uri).
     */
    private static final int squareImageSize = DisplayUtils.getScreenWidth() / imageRowCount;

    private static final int widthImageSize = DisplayUtils.getScreenWidth() / imageRowCount;
    private static final int heightImageSize = DisplayUtils.getScreenWidth() / imageRowCount;


    public static File getCachedFile(String uri) {
        File localFile = null;
        if (uri != null) {
            CacheKey cacheKey =
                    com.facebook.imagepipeline.cache.DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(uri), null);

            com.facebook.cache.disk.FileCache cache;
            com.facebook.binaryresource.BinaryResource resource = null;
            // The small-image cache is consulted only when the main cache misses. Null is returned
            // when neither holds the key or when uri is null.
            if (com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
                cache = com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getMainFileCache();
                resource = cache.getResource(cacheKey);
            } else {
                if (com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getSmallImageFileCache().hasKey(cacheKey)) {
                    cache = com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getSmallImageFileCache();
                    resource = cache.getResource(cacheKey);
                }
            }

            if (resource != null) {
                localFile = ((com.facebook.binaryresource.FileBinaryResource) resource).getFile();
            }
        }
        return localFile;
    }


    public static void loadImage(SimpleDraweeView draweeView, String uri) {
        loadImage(draweeView, uri, new ResizeOptions( squareImageSize, squareImageSize));
    }


    public static void loadImage(SimpleDraweeView draweeView, String uri, ResizeOptions resizeOptions) {
        loadImageInternal(draweeView, uri, resizeOptions, null, true);
    }

    private static void loadImageInternal(SimpleDraweeView draweeView, String uri, ResizeOptions resizeOptions,
                                          com.facebook.drawee.controller.ControllerListener listener, boolean isAsyncCache) {
        // A null or empty uri leaves the view's current image and controller untouched.
        if (!TextUtils.isEmpty(uri)) {
            // 非网络、资源地址时按本地文件路径处理
            Uri realUri;
            // The "android" prefix lets android.resource URIs through unchanged. Any other string,
            // even one with another scheme, is wrapped as a file path.
            if (uri.startsWith("http://") || uri.startsWith("https://") || uri.startsWith("res://") || uri.startsWith("asset://") || uri.startsWith("android")) {
                realUri = Uri.parse(uri);
            } else {
                realUri = Uri.fromFile(new File(uri));
            }

            ImageRequestBuilder builder = ImageRequestBuilder
                    .newBuilderWithSource(realUri)
                    .setProgressiveRenderingEnabled(true);

            builder.setResizeOptions(resizeOptions);

            com.facebook.drawee.controller.AbstractDraweeControllerBuilder controllerBuilder = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                    .setImageRequest(builder.build())
                    .setOldController(draweeView.getController())
                    .setControllerListener(listener)
                    .setAutoPlayAnimations(StringUtil.isGif(uri) && isAsyncCache);

            draweeView.setController(controllerBuilder.build());
        }
    }
}
