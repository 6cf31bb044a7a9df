/*
 * Supplies Fresco's disk cache base directory by looking up the app's Fresco cache file each time
 * get is called.
 */
package com.qualeza.sindex.biz.splash

import com.qualeza.sindex.utils.AppCacheFileUtil
import com.facebook.common.internal.Supplier
import java.io.File

internal object FrescoCacheFileSupplier : Supplier<File> {
    override fun get(): File = AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.FrescoCache)
}
