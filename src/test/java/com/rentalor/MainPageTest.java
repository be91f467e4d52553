package com.rentalor;

import android.app.ActivityManager;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentalor.filemanager.MainActivity;
import com.rentalor.filemanager.R;
import com.rentalor.views.CycleProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

    @Test
    public void dashboardShowsStorageAndRam() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 500, 100, 100);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 1000L << 20;
        memory.availMem = 362L << 20;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
        shadowOf(am).setMemoryInfo(memory);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final CycleProgressBar ram = (CycleProgressBar) activity.findViewById(R.id.cycleprogress_ram);
        final CycleProgressBar storage = (CycleProgressBar) activity.findViewById(R.id.cycleprogress_internalstorage);
        TestSupport.waitFor(() -> ram.getProgress() == 63 && storage.getProgress() == 66);
        TestSupport.idleFor(100);
        assertEquals(63, ram.getProgress());
        assertEquals(66, storage.getProgress());
        assertEquals(66, ((ProgressBar) activity.findViewById(R.id.device_progressbar)).getProgress());
        assertEquals("638.0 MB/1000.0 MB", ((TextView) activity.findViewById(R.id.capacityRAM)).getText().toString());
        assertEquals("3.9 MB/5.9 MB", ((TextView) activity.findViewById(R.id.capacityStorage)).getText().toString());
    }
}
