/*
 * Stand-in for the installment-pay SDK's stream helper (the vendor's SDK, missing here).
 */
package com.ixlelor.tools;

import java.io.Closeable;

public class StreamUtils {
    public static void closeAll(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable == null) continue;
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
