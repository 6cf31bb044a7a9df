/*
 * Keeps formatted error records in one process-wide synchronized list and exposes it through the
 * ErrorCache interface; every cache object returned shares that list. Entries are ordered oldest
 * first, so reads and removals work from the front.
 */
package com.ixlelor.errorreport;

import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 错误缓存实现：基于 List 的 ErrorCache
 */
public class ErrorCacheStore {

    private static volatile List<String> errorList = Collections.synchronizedList(new ArrayList<String>());

    public static ErrorReportManager.ErrorCache getErrorCache() {
        return new ErrorReportManager.ErrorCache() {
            @Override
            public long getSize() {
                return errorList.size();
            }

            @Override
            public List<String> getErrors(int num) {
                // Returns null rather than an empty list when nothing is cached; otherwise a copy
                // of the first min(size, num) entries, e.g. 7 cached and num 5 gives entries 0 to
                // 4.
                if (errorList.size() <= 0) return null;
                int end = errorList.size() < num ? errorList.size() : num;
                return new ArrayList<>(errorList.subList(0, end));
            }

            @Override
            public void addError(String errMsg) {
                // 最多缓存 500 条，超出时批量移除旧数据后写入
                try {
                    // At 500 entries, the 50 oldest are removed before adding. Below API 19 the return exits
                    // addError, so the new entry is discarded.
                    if (errorList.size() >= 500) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
                        for (int i = 0; i < 50; i++) {
                            errorList.remove(0);
                        }
                    }
                } catch (Exception ignored) {
                    // 移除失败不影响写入
                }
                errorList.add(errMsg);
            }

            @Override
            public void reset() {
                // Only creates a list when the field is null; existing entries are kept.
                ensureList();
            }

            @Override
            public void removeOldest(int num) {
                int count = errorList.size() < num ? errorList.size() : num;
                // Removing from the highest index down keeps each index pointing at an entry of
                // the original front block; with 3 cached and num 5, count is 3 and indices 2, 1,
                // 0 are removed.
                for (int i = count - 1; i >= 0; i--) {
                    errorList.remove(i);
                }
            }
        };
    }

    private static void ensureList() {
        if (errorList == null) {
            errorList = Collections.synchronizedList(new ArrayList<String>());
        }
    }
}
