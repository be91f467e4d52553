/*
 * Finds the root of each mounted storage volume. It starts from the app's external cache
 * directories and climbs parent directories for as long as they stay mounted.
 */
package com.rentalor.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class CardUtil {
    /**
     * 判读内存卡时候可用
     */
    public static boolean isAvailable(String status) {
        return Environment.MEDIA_MOUNTED.equals(status) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(status);
    }

    private static File getAvailableRoot(File file) {
        if (file == null) {
            return null;
        }
        File root = file;
        // Climbs while the parent is mounted, read-write or read-only, and returns the highest
        // directory whose parent isn't, so an app cache directory resolves to the top of its
        // volume.
        while (true) {
            String state = Environment.getStorageState(root.getParentFile());
            if (isAvailable(state)) {
                root = root.getParentFile();
            } else {
                return root;
            }
        }
    }

    /**
     * 得到所有手机插入的SD卡路径
     */
    public static ArrayList<File> getAllAvailableSDCards(Context context) {
        // Entries of this array may be null; getAvailableRoot returns null for them, and they are
        // skipped.
        File[] files = context.getExternalCacheDirs();
        ArrayList<File> listSDCard = new ArrayList<File>();
        for (int i = 0; i < files.length; i++) {
            // Overwrites the array slot in place with the resolved root.
            files[i] = getAvailableRoot(files[i]);
            if (files[i] != null) {
                listSDCard.add(files[i]);
            }
        }
        return listSDCard;
    }
}
