package com.rentalor;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rentalor.filemanager.R;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's timers and tasks run on real threads and post to the main looper, so the tests run
 * that looper until what they wait for has happened.
 */
public class TestSupport {

    public static void waitFor(BooleanSupplier condition) {
        // Fails with "timed out" after 10 seconds; the condition is checked before each 10 ms
        // idle.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idleFor(10);
        }
    }

    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The do-while runs the looper at least once, even for 0 ms.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The pause lets the app's threads post their results before the next idle.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /**
     * A press and release, as a finger gives them.
     */
    public static void press(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The 10 ms between down and up is far under the long-press timeout, so it reads as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
        idleFor(50);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The page MainActivity shows.
     */
    public static Fragment page(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Installs an app with the sizes that the hidden getPackageSizeInfo answers for it.
     */
    public static void addApp(String name, String sourceDir, int flags, long codeSize, long cacheSize) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.sourceDir = sourceDir;
        // FLAG_INSTALLED is always added, whatever flags the caller passes.
        info.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(name);
        stats.codeSize = codeSize;
        stats.cacheSize = cacheSize;
        // Registering the stats is what lets ShadowFreeStorage find and empty this cache.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
    }
}
