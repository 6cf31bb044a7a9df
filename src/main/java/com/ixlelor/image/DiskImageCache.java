/*
 * Keeps downloaded bitmaps in a size-bounded disk LRU cache under the app's cache directory, keyed
 * by an MD5 hex digest of the caller's key. init opens the cache on a background thread. getBitmap
 * and putBitmap synchronize on the same static lock, and getBitmap waits on it while init is
 * running, so a read issued during startup blocks until opening has finished or failed. If opening
 * never succeeds (no directory, too little free space, or an exception), diskCache stays null and
 * both calls do nothing. Reads decode the stored PNG, optionally into a reusable bitmap offered by
 * a MemoryImageCache.
 */
package com.ixlelor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import com.ixlelor.core.FqlPaySDK;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * 图片缓存
 */
public class DiskImageCache {
	/**
	 * 最大缓存大小10M
	 */
	private static final int maxCacheSize = 10 * 1024 * 1024;
	/**
	 * Subdirectory that init creates under the context's internal cache directory.
	 */
	private static final String cacheDirName = "ixlelor_image_cache";
	/**
	 * PNG is lossless, so the encoder ignores the quality value and entries are stored without
	 * recompression loss.
	 */
	private static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
	private static final int compressQuality = 100;
	/**
	 * Guards diskCache and initializing; it is also the monitor that getBitmap waits on and init
	 * notifies.
	 */
	private static final Object lock = new Object();
	/**
	 * init opens the cache with one value per entry, so index 0 is the only slot.
	 */
	private static final int valueIndex = 0;
	private static volatile DiskLruCache diskCache;
	/**
	 * True for the whole of init, so readers wait instead of seeing a half-opened cache.
	 */
	private static volatile boolean initializing = false;

	/**
	 * Picks a power-of-two inSampleSize. It first doubles while both half-dimensions divided by it
	 * still exceed the request, then keeps doubling until the pixel estimate fits within twice the
	 * requested area. Example: 4000x3000 with a 1000x750 request has halves 2000x1500, giving 2.
	 * The pixel estimate is then 6,000,000 against a cap of 1,500,000, so it goes to 4 (3,000,000)
	 * and then 8 (1,500,000), where it stops.
	 */
	private static int computeSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int sampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			while ((halfHeight / sampleSize) > reqHeight
					&& (halfWidth / sampleSize) > reqWidth) {
				sampleSize *= 2;
			}
			long totalPixels = width * height / sampleSize;
			long totalReqPixelsCap = reqHeight * reqWidth * 2;

			while (totalPixels > totalReqPixelsCap) {
				sampleSize *= 2;
				totalPixels /= 2;
			}
		}
		return sampleSize;
	}

	/**
	 * 查看可用空间
	 */
	private static long getAvailableSpace(File path) {
		// getUsableSpace exists from Gingerbread. Before that, free space comes from StatFs, with
		// both factors widened to long so large volumes don't overflow int.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			return path.getUsableSpace();
		} else {
			final StatFs stats = new StatFs(path.getPath());
			return (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
		}
	}

	private static Bitmap decodeFromDescriptor(FileDescriptor fileDescriptor,
			int reqWidth, int reqHeight, MemoryImageCache cache) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only pass fills outWidth and outHeight, which MemoryImageCache.canReuse needs
		// to judge a candidate before the full decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
		options.inSampleSize = 1;
		options.inJustDecodeBounds = false;
		// inBitmap reuse needs a mutable target, so inMutable is set before the memory cache is
		// asked for a bitmap; below Honeycomb neither is done.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			options.inMutable = true;
			if (cache != null) {
				cache.applyReusableBitmap(options);
			}
		}
		return BitmapFactory.decodeFileDescriptor(fileDescriptor, null,
				options);
	}

	public static Bitmap getBitmap(String key, MemoryImageCache imageCache) {
		// Empty keys return null without taking the lock.
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		final String diskKey = hashKey(key);
		Bitmap bitmap = null;
		synchronized (lock) {
			// A loop rather than a single wait re-checks the flag after any wakeup. If init was
			// never called, the flag is false and the read proceeds with diskCache null.
			while (initializing) {
				try {
					lock.wait();
				} catch (Throwable e) {
				}
			}
			if (diskCache != null) {
				DiskLruCache.Snapshot snapshot = null;
				InputStream inputStream = null;
				try {
					snapshot = diskCache.get(diskKey);

					if (snapshot != null) {
						inputStream = snapshot.getInputStream(valueIndex);
						// The cast assumes the snapshot stream is a FileInputStream. Any other
						// type throws ClassCastException, which the catch below turns into a null
						// result.
						bitmap = inputStream != null ? decodeFromDescriptor(
								((FileInputStream) inputStream).getFD(), Integer.MAX_VALUE, Integer.MAX_VALUE, imageCache)
								: null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (Exception e) {
						}
					}
				}
			}
		}
		return bitmap;
	}

	private static File getDiskCacheDir(Context context, String directoryName) {
		final String cachePath = context.getCacheDir().getPath();
		return new File(cachePath + File.separator + directoryName);
	}

	/**
	 * 使用MD5算法对传入的key进行加密并返回。
	 */
	private static String hashKey(String key) {
		String cacheKey;
		try {
			// MD5 gives 16 bytes, so every key becomes a 32-character lowercase hex name
			// regardless of the characters in the URL. If the digest throws, the decimal
			// String.hashCode is used instead, which may start with a minus sign.
			final MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(key.getBytes());
			cacheKey = bytesToHex(mDigest.digest());
		} catch (Throwable e) {
			cacheKey = String.valueOf(key.hashCode());
		}
		return cacheKey;
	}

	private static String bytesToHex(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF maps the signed byte to 0..255. Single-digit results get a leading
			// zero so each byte is two characters, e.g. 0x0A becomes "0a".
			String hex = Integer.toHexString(0xFF & bytes[i]);
			if (hex.length() == 1) {
				builder.append('0');
			}
			builder.append(hex);
		}
		return builder.toString();
	}

	/**
	 * 初始化磁盘缓存，该方法应该在非UI线程中调用
	 */
	public static void init() {
		synchronized (lock) {
			initializing = true;
			try {
				// The cache is reopened only when it is missing or closed, so repeated calls do no
				// work once it is open.
				if (diskCache == null || diskCache.isClosed()) {
					final File cacheDir = getDiskCacheDir(FqlPaySDK.getContext(), cacheDirName);
					boolean built = true;
					if (!cacheDir.exists()) {
						built = cacheDir.mkdirs();
					}
					if (built) {
						// 检查磁盘可用空间
						final long freeSpace = getAvailableSpace(cacheDir);
						// Requires more than 10 MB free so the cache can grow to its full size;
						// otherwise diskCache stays null and the disk layer is off.
						if (freeSpace > maxCacheSize) {
							diskCache = DiskLruCache.open(cacheDir, 1, 1,
									maxCacheSize);
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// Runs after the try even when opening threw, so waiting readers are always released.
			initializing = false;
			lock.notifyAll();
		}
	}

	public static void putBitmap(String key, Bitmap bitmap) {
		if (!TextUtils.isEmpty(key) && bitmap != null) {
			synchronized (lock) {
				if (diskCache != null) {
					final String diskKey = hashKey(key);
					DiskLruCache.Snapshot snapshot = null;
					OutputStream outputStream = null;
					try {
						snapshot = diskCache.get(diskKey);
						// Only a miss starts an edit, so the first bitmap stored for a key stays
						// until it is evicted.
						if (snapshot == null) {
							final DiskLruCache.Editor editor = diskCache.edit(diskKey);
							if (editor != null) {
								outputStream = editor.newOutputStream(valueIndex);
								bitmap.compress(compressFormat, compressQuality,
										outputStream);
								editor.commit();
								outputStream.close();
							}
						} else {
							// On a hit, the value stream is closed and nothing is rewritten.
							snapshot.getInputStream(valueIndex).close();
						}
					} catch (Exception e) {
					} finally {
						if (outputStream != null) {
							try {
								outputStream.close();
							} catch (Exception e2) {
							}
						}
					}
				}
			}
		}
	}
}
