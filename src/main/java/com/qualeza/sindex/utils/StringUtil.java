/*
 * Derives an image format from a url's extension; isGif and toImageFileName both build on
 * formatName.
 */
package com.qualeza.sindex.utils;

import java.util.Locale;

public class StringUtil {

    public static boolean isGif(String uri) {
        // Because formatName lower-cases the extension, "X.GIF" matches too; a null url throws.
        return "gif".equals(formatName(uri));
    }

    /**
     * The image format named by the extension of the url's last segment, query dropped, in lower
     * case: "https://a/b/c.PNG?x=1" gives "png"; "jpg" when there is no extension.
     */
    public static String formatName(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.US) : "jpg";
    }

    /**
     * The file-name ending for a format, e.g. "png" gives ".png".
     */
    public static String toImageFileName(String format) {
        return "." + format;
    }
}
