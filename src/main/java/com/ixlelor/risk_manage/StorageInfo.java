package com.ixlelor.risk_manage;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.ixlelor.core.FqlPaySDK;
import com.ixlelor.tools.ContextChecker;
import com.ixlelor.tools.StreamUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StorageInfo {

    /**
     * The first entry, "sd", is the primary external storage. The loop starts at index 1 because
     * index 0 of the mount list is that same path. Names use the list index, so unwritable paths
     * leave gaps, e.g. "sd1" then "sd3".
     */
    public static JSONArray getHardDiskInfos() {
        JSONArray hardDiskInfos = new JSONArray();
        JSONObject hardDiskInfo;
        long[] sizes;
        sizes = getExternalStorageSizes();
        try {
            hardDiskInfo = new JSONObject();
            hardDiskInfo.put("hard_disk_name", "sd");
            hardDiskInfo.put("total_size", sizes[0]);
            // used is total minus available, e.g. 64 GB total with 20 GB available gives 44 GB
            // used.
            hardDiskInfo.put("used_size", sizes[0] - sizes[1]);
            hardDiskInfos.put(hardDiskInfo);
        } catch (Exception e) {
            DeviceUtils.reportError(e);
        }
        List<String> mountedStoragePaths = getMountedStoragePaths();

        for (int i = 1; i < mountedStoragePaths.size(); i++) {
            String path = mountedStoragePaths.get(i);
            if (isDirWritable(path)) {
                sizes = getStorageSizes(path);
                try {
                    hardDiskInfo = new JSONObject();
                    hardDiskInfo.put("hard_disk_name", "sd" + i);
                    hardDiskInfo.put("total_size", sizes[0]);
                    hardDiskInfo.put("used_size", sizes[0] - sizes[1]);
                    hardDiskInfos.put(hardDiskInfo);
                } catch (Exception e) {
                    DeviceUtils.reportError(e);
                }
            }
        }


        return hardDiskInfos;
    }

    /**
     * 获取sd卡总空间大小和可用空间大小
     *
     * @return long[0]:总空间大小；long[1]:可用空间大小。当前外部存储状态不可用时，返回0
     */
    public static long[] getExternalStorageSizes() {
        // Stays {0, 0} when storage permission is missing or the storage is not mounted.
        long[] sizes = new long[]{0, 0};
        try {
            if (isExternalStorageMounted())
                sizes = getStorageSizes(getExternalStoragePath());
        } catch (Exception e) {
            DeviceUtils.reportError(e);
        }
        return sizes;
    }

    /**
     * 外部存储状态是否可用
     */
    public static boolean isExternalStorageMounted() {
        if (ContextChecker.hasStoragePermission(FqlPaySDK.getContext()))
            return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        return false;
    }

    /**
     * 是否可写
     */
    public static boolean isDirWritable(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }

        boolean go = false;
        File dir = new File(path);
        if (dir.isDirectory()) {
            go = true;
        } else {
            // A missing directory gets created here, even when the probe below then fails.
            go = dir.mkdirs();
        }

        if (!go) {
            return false;
        }

        // Writability is checked by creating and deleting a marker file. A leftover from an
        // earlier run is deleted first so that createNewFile can succeed.
        File temp = new File(dir, ".keysharetestgzc");
        try {
            if (temp.exists()) {
                temp.delete();
            }
            if (temp.createNewFile()) {
                temp.delete();
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 获取外部储存的根路径
     */
    public static String getExternalStoragePath() {
        if (ContextChecker.hasStoragePermission(FqlPaySDK.getContext())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return "";
    }

    public static long[] getStorageSizes(String path) {
        long[] sizes = new long[]{0, 0};
        // An empty path, including the "" returned without permission, gives {0, 0}.
        if (TextUtils.isEmpty(path)) return sizes;

        try {
            StatFs sf = new StatFs(path);
            long blockSize, blockCount, availCount;

            // The long getters exist from API 18. On older versions the int results are widened to
            // long before multiplying, so the product does not overflow int.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = sf.getBlockSizeLong();
                blockCount = sf.getBlockCountLong();
                availCount = sf.getAvailableBlocksLong();
            } else {
                blockSize = sf.getBlockSize();
                blockCount = sf.getBlockCount();
                availCount = sf.getAvailableBlocks();
            }
            sizes = new long[]{blockCount * blockSize, availCount * blockSize};
        } catch (Exception e) {
            DeviceUtils.reportError(e);
        }
        return sizes;
    }

    public static boolean isSdCardWritable() {
        return isDirWritable(getSdCardPath());
    }

    /**
     * 获取挂载列表中的第二个存储路径，没有时返回 null
     */
    public static String getSdCardPath() {
        List<String> paths = getMountedStoragePaths();
        if (paths.size() >= 2) {
            String path = paths.get(1);
            if (!TextUtils.isEmpty(path)) return path;

        }
        return null;
    }

    /**
     * 通过 "mount" 命令获取系统分区情况，并筛选出sd卡的路径
     */
    public static List<String> getMountedStoragePaths() {
        // Index 0 always holds the primary external path, or "" without permission.
        // getHardDiskInfos and getSdCardPath rely on that slot.
        List<String> storegePaths = new ArrayList<String>(2);
        storegePaths.add(getExternalStoragePath());
        Process process = null;
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            process = Runtime.getRuntime().exec("mount");
            is = process.getInputStream();
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String line = null;
            while ((line = br.readLine()) != null) {
                // Substring match on the whole line, so a keyword in the device, path or options
                // part excludes the line.
                if (line.contains("secure") ||             //遇到带有特殊字符串类别可以直接跳过不检查
                        line.contains("asec") ||
                        line.contains("media") ||
                        line.contains("system") ||
                        line.contains("cache") ||
                        line.contains("sys") ||
                        line.contains("data") ||
                        line.contains("tmpfs") ||
                        line.contains("shell") ||
                        line.contains("root") ||
                        line.contains("acct") ||
                        line.contains("proc") ||
                        line.contains("misc") ||
                        line.contains("obb")) {
                    continue;
                }


                if (line.contains("fat") ||                  //适配比较全面的挂载类别，可以按需添加
                        line.contains("fuse") ||
                        line.contains("ntfs")) {
                    // Splits on single spaces and takes column 1 as the mount point, e.g.
                    // "/dev/fuse /storage/sdcard1 fuse rw" gives "/storage/sdcard1". The path must
                    // contain "sd", and duplicates are skipped.
                    String columns[] = line.split(" ");
                    if (columns.length > 1) {
                        String mountPath = columns[1];

                        if (mountPath != null && mountPath.contains("sd") && !storegePaths.contains(mountPath)) {
                            storegePaths.add(mountPath);
                        }
                    }
                }
            }

        } catch (Exception e) {
            DeviceUtils.reportError(e);
        } finally {
            StreamUtils.closeQuietly(br, isr, is);
        }
        return storegePaths;
    }

    /**
     * Uses the int StatFs getters on every API level. The values are widened to long before
     * multiplying.
     */
    public static long[] getDataStorageSizes() {
        long[] sizes = new long[]{0, 0};
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            long availableBlocks = stat.getAvailableBlocks();
            sizes = new long[]{blockSize * totalBlocks, blockSize * availableBlocks};
        } catch (Exception e) {
            DeviceUtils.reportError(e);
        }
        return sizes;
    }
}
