/*
 * Stand-in for a device with a removable SD card: Robolectric's Environment gives the app one
 * external cache folder only, so this shadow adds the cache folder of a second card that a test
 * sets. The card's mounted state is set with ShadowEnvironment.setExternalStorageState(File, state).
 */
package com.rentalor.stubs;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@Implements(Environment.class)
public class ShadowSecondCard extends ShadowEnvironment {
    private static File secondCardCacheDir;

    /**
     * The second card's cache folder, or null for none.
     */
    public static void setSecondCardCacheDir(File cacheDir) {
        secondCardCacheDir = cacheDir;
    }

    @Implementation
    protected static File[] buildExternalStorageAppCacheDirs(String packageName) {
        File[] first = ShadowEnvironment.buildExternalStorageAppCacheDirs(packageName);
        if (secondCardCacheDir == null) {
            return first;
        }
        // Creates the folder, which Environment's build method never does.
        secondCardCacheDir.mkdirs();
        return new File[]{first[0], secondCardCacheDir};
    }
}
