/*
 * Stand-in for the device's cache clearing: Robolectric's freeStorageAndNotify does nothing and
 * never answers, so this shadow empties the caches of the packages registered with
 * ShadowPackageManager.addPackage(PackageInfo, PackageStats) and answers the observer.
 */
package com.rentalor.stubs;

import android.app.ApplicationPackageManager;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.Map;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowFreeStorage extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
        try {
            Field field = ShadowPackageManager.class.getDeclaredField("packageStatsMap");
            field.setAccessible(true);
            for (PackageStats stats : ((Map<String, PackageStats>) field.get(null)).values()) {
                // Clears all caches whatever freeStorageSize asks, while Android stops once that
                // much is free.
                stats.cacheSize = 0;
            }
            observer.onRemoveCompleted(null, true);
        } catch (ReflectiveOperationException | RemoteException e) {
            throw new RuntimeException(e);
        }
    }
}
