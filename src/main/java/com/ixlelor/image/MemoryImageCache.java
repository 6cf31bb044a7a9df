/*
 * Holds decoded bitmaps in an in-memory LRU bounded by byte size. Bitmaps that leave the LRU are
 * kept as soft references so later decodes can write into them through
 * BitmapFactory.Options.inBitmap. get2 and getWithSupport store the instance in a headless
 * retained fragment found by tag, so the same cache is returned across calls and activity
 * recreation. When memoryEnabled is false, neither the LRU nor the reuse pool is created, and
 * lookups, puts and reuse do nothing.
 */
package com.ixlelor.image;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;


import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 内存缓存
 * 
 * 使缓存跟页面（Activity、Fragment)生命周期绑定
 * 
 * 可通过{@link #get2(FragmentManager, CacheConfig)}、{@link #getWithSupport(androidx.fragment.app.FragmentManager, CacheConfig)}获取缓存实例
 */
public class MemoryImageCache {

	/**
	 * 是否启用
	 */
	private static final boolean enabled = true;
	/**
	 * 默认最大缓存大小 10M
	 */
	private static final int defaultMaxSize = 10 * 1024 * 1024;
	private static final String TAG = "IxlelorImageCache";
	/**
	 * Null when memoryEnabled is false.
	 */
	private volatile androidx.collection.LruCache<String, Bitmap> memoryCache;
	private volatile CacheConfig config;
	/**
	 * Soft references let the garbage collector still reclaim pooled bitmaps; the synchronized
	 * wrapper covers single add and remove calls.
	 */
	private volatile Set<SoftReference<Bitmap>> reusableBitmaps;

	/**
	 * 图片缓存配置
	 */
	public static class CacheConfig {
		/**
		 * Byte budget for the LRU, with each entry measured by getBitmapSize.
		 */
		public int maxSize = defaultMaxSize;
		public boolean memoryEnabled = true;

		/**
		 * 设置缓存最大值
		 * 
		 * @param percent
		 *            缓存大小占虚拟机可用内存的百分比
		 */
		public void setMaxSizePercent(float percent) {
			// Out-of-range percents are ignored and the previous maxSize is kept. Example: 0.25
			// with a 268435456-byte heap limit gives 67108864 bytes.
			if (percent < 0.01f || percent > 0.8f) {
				return;
			}
			maxSize = Math.round(percent * Runtime.getRuntime().maxMemory());
		}
	}

	/**
	 * Used by canReuse; configs not listed count as 1 byte per pixel.
	 */
	private static int bytesPerPixel(Bitmap.Config config) {
		if (config == Bitmap.Config.ARGB_8888) {
			return 4;
		} else if (config == Bitmap.Config.RGB_565) {
			return 2;
		} else if (config == Bitmap.Config.ARGB_4444) {
			return 2;
		} else if (config == Bitmap.Config.ALPHA_8) {
			return 1;
		}
		return 1;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static int getBitmapSize(Bitmap value) {
		if (value == null) {
			return 0;
		}
		/**
		 * 在Android 4.4及以上使用getAllocationByteCount
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return value.getAllocationByteCount();
		}

		/**
		 * 在API level 12以下使用getRowBytes * getHeight(),否则使用getByteCount()
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			return value.getByteCount();
		}
		return value.getRowBytes() * value.getHeight();

	}

	private static CacheFragment getCacheFragment(FragmentManager manager) {
		// If the commit throws, the new fragment is still returned, so the caller gets a working
		// cache that the manager does not retain.
		CacheFragment fragment = (CacheFragment) manager
				.findFragmentByTag(TAG);
		if (fragment == null) {
			fragment = new CacheFragment();
			// 当Activity保存实例状态后，调用commit会抛出异常，此处简单吞掉
			try {
				manager.beginTransaction().add(fragment, TAG)
						.commitAllowingStateLoss();
			} catch (Throwable e) {
			}
		}
		return fragment;
	}

	private static SupportCacheFragment getSupportCacheFragment(
			androidx.fragment.app.FragmentManager manager) {
		SupportCacheFragment fragment = (SupportCacheFragment) manager
				.findFragmentByTag(TAG);
		if (fragment == null) {
			fragment = new SupportCacheFragment();
			// 当Activity保存实例状态后，调用commit会抛出异常，此处简单吞掉
			try {
				final androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
				transaction.add(fragment, TAG);
				transaction.commitAllowingStateLoss();
			} catch (Throwable e) {
			}
		}
		return fragment;
	}

	public static MemoryImageCache get2(
			FragmentManager manager, CacheConfig config) {
		final CacheFragment fragment = getCacheFragment(manager);
		MemoryImageCache cache = fragment.getCache();
		if (cache == null) {
			cache = new MemoryImageCache(config);
			fragment.setCache(cache);
		}
		return cache;
	}

	public static MemoryImageCache getWithSupport(
			androidx.fragment.app.FragmentManager manager, CacheConfig config) {
		final SupportCacheFragment fragment = getSupportCacheFragment(manager);
		MemoryImageCache cache = fragment.getCache();
		if (cache == null) {
			cache = new MemoryImageCache(config);
			fragment.setCache(cache);
		}
		return cache;
	}

	private void initCache(CacheConfig config) {
		this.config = config;
		if (this.config.memoryEnabled) {
			// inBitmap is available from Honeycomb, so the reuse pool exists only there.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				reusableBitmaps = Collections
						.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
			}
			memoryCache = new androidx.collection.LruCache<String, Bitmap>(this.config.maxSize) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					final int size = getBitmapSize(value);
					// Every entry is charged at least 1, so even zero-size bitmaps count toward
					// maxSize.
					return size == 0 ? 1 : size;
				}

				@Override
				protected void entryRemoved(boolean evicted, String key,
						Bitmap oldValue, Bitmap newValue) {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						// androidx LruCache calls this on eviction, remove and replacement, so
						// every bitmap that leaves the map joins the pool, which has no size limit
						// of its own.
						reusableBitmaps.add(new SoftReference<Bitmap>(oldValue));
					}
				}
			};
		}
	}

	private MemoryImageCache(CacheConfig config) {
		initCache(config);
	}

	private static boolean canReuse(Bitmap candidate,
			BitmapFactory.Options targetOptions) {
		// Before KitKat, inBitmap needs identical dimensions and no subsampling. From KitKat on,
		// the candidate's allocation only has to cover the decoded bytes. Example: a 400x300
		// target with inSampleSize 2 and an ARGB_8888 candidate needs 200*150*4 = 120000 bytes.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return candidate.getWidth() == targetOptions.outWidth
					&& candidate.getHeight() == targetOptions.outHeight
					&& targetOptions.inSampleSize == 1;
		}
		int width = targetOptions.outWidth / targetOptions.inSampleSize;
		int height = targetOptions.outHeight / targetOptions.inSampleSize;
		final int byteCount = width * height
				* bytesPerPixel(candidate.getConfig());
		final int allocationByteCount = candidate.getAllocationByteCount();
		return byteCount <= allocationByteCount;
	}

	public Bitmap getBitmap(String key) {
		if (memoryCache != null) {
			final Bitmap bitmap = memoryCache.get(key);
			if (bitmap != null && !bitmap.isRecycled()) {
				return bitmap;
			} else {
				// Recycled entries are dropped so they are never returned.
				memoryCache.remove(key);
			}
		}
		return null;
	}

	public void clear() {
		if (memoryCache != null) {
			memoryCache.evictAll();
		}
	}

	public void applyReusableBitmap(BitmapFactory.Options options) {
		if (options != null) {
			final Bitmap bitmap = findReusableBitmap(options);
			if (bitmap != null) {
				// inBitmap is left unchanged when no candidate fits.
				options.inBitmap = bitmap;
			}
		}
	}

	public void put(String key, Bitmap bitmap) {
		// Empty keys, null bitmaps and recycled bitmaps are not stored.
		if (!TextUtils.isEmpty(key) && bitmap != null && !bitmap.isRecycled()) {
			if (memoryCache != null) {
				memoryCache.put(key, bitmap);
			}
		}
	}

	/**
	 * 查找可重用的Bitmap实例，在Android 3.0（Honeycomb，API level 11）及以上起效.
	 */
	protected Bitmap findReusableBitmap(BitmapFactory.Options targetOptions) {
		if (targetOptions != null && reusableBitmaps != null
				&& !reusableBitmaps.isEmpty()) {
			final Iterator<SoftReference<Bitmap>> iterator = reusableBitmaps
					.iterator();
			// Scans once, pruning cleared or immutable references as it goes. The first fitting
			// candidate is removed from the pool before it is returned, so the pool does not hand
			// it to a second decode.
			while (iterator.hasNext()) {
				final SoftReference<Bitmap> softRef = iterator.next();
				final Bitmap candidate = softRef.get();
				if (candidate != null && candidate.isMutable()) {
					if (canReuse(candidate, targetOptions)) {
						iterator.remove();
						return candidate;
					}
				} else {
					// 软链接已经失效,清除之
					iterator.remove();
				}
			}
		}
		return null;
	}

	/**
	 * 缓存Fragment（android版本）
	 */
	public static class CacheFragment extends Fragment {
		private MemoryImageCache cache;

		public MemoryImageCache getCache() {
			return cache;
		}

		public void setCache(MemoryImageCache cache) {
			this.cache = cache;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Retaining the fragment keeps its cache field when the activity is recreated, which
			// is how the cache outlives a rotation.
			setRetainInstance(true);
		}
	}

	/**
	 * androidx版本
	 */
	public static class SupportCacheFragment extends
			androidx.fragment.app.Fragment {
		private MemoryImageCache cache;

		public MemoryImageCache getCache() {
			return cache;
		}

		public void setCache(MemoryImageCache cache) {
			this.cache = cache;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Same retention as CacheFragment, for androidx fragment managers.
			setRetainInstance(true);
		}
	}
}
