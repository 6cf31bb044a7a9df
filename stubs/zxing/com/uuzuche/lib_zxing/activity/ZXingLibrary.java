/*
 * Stand-in for zxing-library's ZXingLibrary (com.uuzuche.lib_zxing), which no registry here serves. Scanning needs
 * a camera, which cannot be had, so there is no display setting to keep.
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {
    public static void initDisplayOpinion(Context context) {
    }
}
