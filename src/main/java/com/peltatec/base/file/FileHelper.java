/*
 * Size and deletion helpers for files and folders, which walk folders recursively.
 */
package com.peltatec.base.file;

import java.io.File;
import java.util.Locale;

public class FileHelper {
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    /**
     * Bytes of a file, or of everything under a folder; 0 for a path that does not exist.
     */
    public static long getSize(String path) {
        return getSize(new File(path));
    }

    private static long getSize(File file) {
        // listFiles is null for a plain file or a missing path, and length() then gives the file's
        // size or 0.
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getSize(child);
        }
        return size;
    }

    /**
     * e.g. 512 gives "512B", 1536 gives "1.50KB".
     */
    public static String formatSize(long size) {
        double value = size;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit reaches GB. For example,
        // 3221225472 bytes gives 3.00GB, and larger sizes stay in GB.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Bytes print as a whole number; other units print with two decimals and a dot, whatever
        // the device locale.
        return unit == 0 ? size + UNITS[0] : String.format(Locale.US, "%.2f%s", value, UNITS[unit]);
    }

    /**
     * Deletes a file, or a folder with everything under it.
     */
    public static void delete(File file) {
        // Children are removed before the folder, because a folder that is not empty cannot be
        // deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
