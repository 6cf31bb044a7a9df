/*
 * Maps each CacheFileType to a folder named after its enum constant under the context's cache dir;
 * getCacheDir and getCacheFile both return that same folder.
 */
package com.qualeza.sindex.utils;

import com.peltatec.base.app.AppContext;

import java.io.File;

/**
 * The app's cache folders, one per type under the app's cache dir; each is created when asked for.
 */
public class AppCacheFileUtil {

    public enum CacheFileType {
        AndrTempCache, FrescoCache, Upgrade;

        public File getFile() {
            // The constant's name is the folder name, so FrescoCache gives cacheDir/FrescoCache,
            // and renaming a constant moves its cache to a new, empty folder.
            File dir = new File(AppContext.get().getCacheDir(), name());
            dir.mkdirs();
            return dir;
        }
    }

    public static File getCacheDir(CacheFileType type) {
        return type.getFile();
    }

    public static File getCacheFile(CacheFileType type) {
        return type.getFile();
    }
}
