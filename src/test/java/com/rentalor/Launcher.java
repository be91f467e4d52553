/*
 * Feeds the host's real figures into Robolectric's shadows before the dashboard is built. The root
 * disk's total and usable space become 4096-byte block counts for the emulated external storage,
 * and the system root gets zero blocks. The JVM's operating system bean supplies total and free
 * memory to ActivityManager. After setup the looper idles so the animated bars settle, the visible
 * view tree is walked for its texts, and the decor view is drawn into a bitmap.
 */
package com.rentalor;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentalor.filemanager.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.management.ManagementFactory;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on Robolectric, its host here: the dashboard shows this machine's disk and
 * memory, its texts are printed and its window is saved as target/dashboard.png. Run with
 * mvn test -Dtest=Launcher (the plain test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        File disk = new File("/");
        // A 500 GB disk gives 500e9 / 4096, about 122 million blocks; ShadowStatFs multiplies
        // counts back by its 4096-byte block size.
        int blocks = (int) (disk.getTotalSpace() / 4096), free = (int) (disk.getUsableSpace() / 4096);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, free, free);
        // Zero blocks for the system root keep it from adding to the storage shown.
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 0, 0, 0);
        // The com.sun bean is used because the java.lang.management one has no memory sizes.
        com.sun.management.OperatingSystemMXBean os =
                (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = os.getTotalMemorySize();
        memory.availMem = os.getFreeMemorySize();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memory);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleFor(1500);
        View window = activity.getWindow().getDecorView();
        print(window);
        // The NATIVE graphics mode set on the class is what makes this drawing produce real
        // pixels.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File file = new File("target/dashboard.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with everything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty texts are printed, depth first in layout order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
