package com.rentalor.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.rentalor.models.StorageSizeForCycleView;

import java.io.File;
import java.util.Locale;

/**
 * Storage figures from StatFs, memory figures from ActivityManager, and their readable forms.
 */
public class StorageUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * The primary external storage, or null while it is not mounted.
     */
    public static StorageSizeForCycleView getInternalStorageInfo() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return getExternalStorageInfo(Environment.getExternalStorageDirectory());
    }

    /**
     * The system partition.
     */
    public static StorageSizeForCycleView getSystemSpaceInfo(Context context) {
        return getExternalStorageInfo(Environment.getRootDirectory());
    }

    public static StorageSizeForCycleView getExternalStorageInfo(File path) {
        StatFs statFs = new StatFs(path.getPath());
        StorageSizeForCycleView info = new StorageSizeForCycleView();
        info.freeSpace = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        info.totalSize = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
        return info;
    }

    public static long getAvailMemory(Context context) {
        return getMemoryInfo(context).availMem;
    }

    public static long getTotalMemory(Context context) {
        return getMemoryInfo(context).totalMem;
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    /**
     * A size such as "1.5 GB".
     */
    public static String convertStorage(long size) {
        return convertMemoryType(size) + " " + convertFormat(size);
    }

    /**
     * The number of a size in its unit, such as "45.3" for 45.3 MB.
     */
    public static String convertMemoryType(long size) {
        double value = size;
        for (int unit = 0; unit < unitOf(size); unit++) {
            value /= 1024;
        }
        return String.format(Locale.US, "%.1f", value);
    }

    /**
     * The unit of a size, such as "MB" for 45.3 MB.
     */
    public static String convertFormat(long size) {
        return UNITS[unitOf(size)];
    }

    private static int unitOf(long size) {
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit;
    }
}
