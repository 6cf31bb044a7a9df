/*
 * Loads an image URL into an ImageView asynchronously through HttpExecutor and supplies the
 * request with hooks that look up and store bitmaps in a memory cache and the disk cache. The view
 * is tagged with the URL before the request, and a result is shown only while that tag still
 * equals the URL. A view re-bound to another URL therefore keeps its newer image when a late
 * response arrives. The view and memory cache are held weakly, and display passes an empty
 * memory-cache reference, so its lookups reach only the disk cache. The disk cache is opened once,
 * on a background thread, at the first display call.
 */
package com.ixlelor.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.ixlelor.fql_pay.R;
import com.ixlelor.net.HttpExecutor;
import com.ixlelor.net.NetworkException;
import com.ixlelor.net.core.ImageLoadCallback;
import com.ixlelor.net.core.ImageRequest;
import com.ixlelor.tools.MainThreadUtils;

import java.lang.ref.WeakReference;

/**
 * 图片下载器
 */
public class ImageLoader {
	private static final boolean debug = false;
	/**
	 * View tag slot holding the URL most recently requested for that view.
	 */
	private static final int urlTagKey = R.id.ixlelor_image_url;
	/**
	 * Set by initDiskCache so that later display calls don't start another init thread.
	 */
	private static volatile boolean cacheInitStarted;

	/**
	 * 下载图片并显示到指定的ImageView
	 */
	public static void display(String url, ImageView target) {
		// Runs before the argument checks, so even a rejected call starts disk cache setup.
		initDiskCache();

		if (target == null || TextUtils.isEmpty(url)) {
			return;
		}

		// Skips views whose context MainThreadUtils reports as invalid.
		if (MainThreadUtils.isContextInvalid(target.getContext())) {
			return;
		}

		// A later display on the same view overwrites this tag, which makes this request's result
		// stale.
		target.setTag(urlTagKey, url);
		loadImage(url, new WeakReference<ImageView>(target),
				new WeakReference<MemoryImageCache>(null));
	}

	private static void loadImage(
			final String url,
			final WeakReference<ImageView> view,
			final WeakReference<MemoryImageCache> cache) {
		HttpExecutor.execute3(new ImageRequest(
				new ImageLoadCallback() {
					@Override
					public void onSuccess(Object result) {
						final Bitmap bitmap = (Bitmap) result;
						onBitmapLoaded(bitmap);
					}

					@Override
					public void onFailed(NetworkException e) {}

					@Override
					public Bitmap loadFromCache(String url) {
						Bitmap bitmap = null;
						final MemoryImageCache c = cache.get();
						if (c != null) {
							bitmap = c.getBitmap(url);
							if (bitmap != null) {
								return bitmap;
							}
						}

						// With no memory cache, DiskImageCache decodes without bitmap reuse. A
						// disk hit is copied into the memory cache when one is present.
						bitmap = DiskImageCache.getBitmap(url, c);
						if (bitmap != null && c != null) {
							c.put(url, bitmap);
						}
						return bitmap;
					}

					@Override
					public void saveToCache(String url, Bitmap bitmap) {
						final MemoryImageCache c = cache.get();
						if (c != null) {
							c.put(url, bitmap);
						}
						// Always written to disk, whether or not a memory cache is present.
						DiskImageCache.putBitmap(url, bitmap);
					}

					@Override
					public void prepareDecodeOptions(BitmapFactory.Options options) {
						final MemoryImageCache c = cache.get();
						if (c != null) {
							c.applyReusableBitmap(options);
						}
					}

					@Override
					public boolean isObserveOnMain() {
						return true;
					}

					public void onBitmapLoaded(Bitmap bitmap) {
						final ImageView imageView = view.get();
						if (imageView != null) {
							// Comparing with url drops results for a view that has since been
							// bound to another URL.
							final Object tag = imageView.getTag(urlTagKey);
							if (tag != null && tag instanceof String
									&& tag.equals(url)) {
								showBitmap(imageView, bitmap);
							}
						}
					}
				}).setBitmapConfig(Bitmap.Config.ARGB_8888).setUrl(url).setCacheEnabled(false).setTimeout(5000));
	}

	private static void initDiskCache() {
		if (!cacheInitStarted) {
			cacheInitStarted = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					DiskImageCache.init();
				}
			}).start();
		}
	}

	private static void showBitmap(ImageView target, Bitmap bitmap) {
		// The fade-in runs only on a visible view that is not already animating, so rapid rebinds
		// don't restart it.
		if (target.getVisibility() == View.VISIBLE
				&& target.getAnimation() == null) {
			final AlphaAnimation animation = new AlphaAnimation(0, 1);
			animation.setDuration(500);
			target.startAnimation(animation);
		}
		final int width = target.getWidth();
		final int height = target.getHeight();
		// A laid-out view gets a copy scaled to exactly its pixel size, ignoring aspect ratio.
		// Before layout (width or height 0), the bitmap is set as is.
		target.setImageBitmap(width > 0 && height > 0 ? Bitmap.createScaledBitmap(bitmap, width, height, true) : bitmap);
	}
}
