/*
 * Drives the speed-up and cleaner screens end to end on Robolectric. Each test seeds installed
 * apps through TestSupport and registers the real ProcessService or CleanJunkService binder with
 * the shadow application. It then opens the screen from the dashboard's option, waits for the scan
 * list and presses remove. The shadows named in the Config supply per-process memory and free
 * storage. The startApp_counter preference is written before each remove that the test expects to
 * finish the screen.
 */
package com.rentalor;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rentalor.filemanager.MainActivity;
import com.rentalor.filemanager.R;
import com.rentalor.models.CleanJunkService;
import com.rentalor.models.ProcessService;
import com.rentalor.stubs.ShadowFreeStorage;
import com.rentalor.stubs.ShadowProcessMemory;
import com.rentalor.views.BatteryBoostView;
import com.rentalor.views.CacheCleanView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowProcessMemory.class, ShadowFreeStorage.class})
public class BoosterCleanerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // Saves with commit, which writes synchronously, so the value is in place before the following
    // click.
    private void setCounter(int counter) {
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putInt("startApp_counter", counter).commit();
    }

    /**
     * Opens a screen from the dashboard's option, with its service bound as the system binds it.
     */
    private <T extends AppCompatActivity> T open(int option, Class<T> screen, android.os.IBinder binder, Class<?> service) {
        // Registered before MainActivity and the screen are built, so the bind the screen makes
        // during setup receives this service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service), binder);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(option).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails at once if the option started some other screen; the same intent then builds the
        // screen, so whatever it carries arrives.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    // Ties a private dirty size in KB to the pid for ShadowProcessMemory and builds an entry with
    // no package list; 30 * 1024 KB is 30 MB.
    private static ActivityManager.RunningAppProcessInfo process(String name, int pid, int kb) {
        ShadowProcessMemory.setPrivateDirtyKb(pid, kb);
        return new ActivityManager.RunningAppProcessInfo(name, pid, null);
    }

    // Passes when doneProcess is the last child of its parent, which draws it above its siblings.
    private static void assertDoneOnTop(AppCompatActivity screen) {
        ViewGroup parent = (ViewGroup) screen.findViewById(R.id.doneProcess).getParent();
        assertEquals(R.id.doneProcess, parent.getChildAt(parent.getChildCount() - 1).getId());
    }

    @Test
    public void boosterListsUserProcessesAndKillsTheCheckedOne() {
        TestSupport.addApp("com.user.one", "/data/app/", 0, 0, 0);
        TestSupport.addApp("com.user.two", "/data/app/", 0, 0, 0);
        TestSupport.addApp("com.sys", "/data/app/", ApplicationInfo.FLAG_SYSTEM, 0, 0);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        processes.add(process("com.user.one", 11, 30 * 1024));
        processes.add(process("com.user.two", 12, 20 * 1024));
        processes.add(process("com.sys", 13, 100 * 1024));
        processes.add(process("no.package", 14, 5 * 1024));
        ActivityManager am = app.getSystemService(ActivityManager.class);
        shadowOf(am).setProcesses(processes);
        ProcessService service = Robolectric.setupService(ProcessService.class);

        final BatteryBoostView screen = open(R.id.option_speedup, BatteryBoostView.class, service.onBind(null), ProcessService.class);
        final ListView list = (ListView) screen.findViewById(R.id.listview_cleanram);
        // Four processes run but only the two user apps are listed: com.sys has FLAG_SYSTEM and
        // no.package matches no installed app. Their 30 MB and 20 MB add up to the 50.0 shown.
        TestSupport.waitFor(() -> list.getCount() == 2);
        assertEquals("Scanning 4/4", TestSupport.text(screen, R.id.progressBarTextCleanRam));
        assertEquals("50.0", TestSupport.text(screen, R.id.memorytext));
        assertEquals("MB in memory", TestSupport.text(screen, R.id.sufix));

        // Remove before any box is clicked kills nothing and keeps both rows.
        screen.findViewById(R.id.removeTextviewCleanRam).performClick();
        assertNull(shadowOf(am).getBackgroundPackage());
        assertEquals(2, list.getCount());

        setCounter(8);
        // Row 1 is com.user.two; the kill shows up as the package the ActivityManager shadow last
        // received for a background kill.
        list.getAdapter().getView(1, null, list).findViewById(R.id.app_check).performClick();
        screen.findViewById(R.id.removeTextviewCleanRam).performClick();
        assertEquals("com.user.two", shadowOf(am).getBackgroundPackage());
        assertEquals(1, list.getCount());
        // The total drops from 50 MB to the 30 MB of com.user.one left: 30L << 20 is 31457280
        // bytes.
        assertEquals(30L << 20, screen.Allmemory);
        assertEquals("Clean 20.0 MB Successfully", ShadowToast.getTextOfLatestToast());
        assertDoneOnTop(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cleanerListsUserCachesAndCleansThem() {
        TestSupport.addApp("com.user.a", "/data/app/", 0, 0, 4096);
        TestSupport.addApp("com.user.b", "/data/app/", 0, 0, 6144);
        TestSupport.addApp("com.user.none", "/data/app/", 0, 0, 0);
        TestSupport.addApp("com.sys", "/data/app/", ApplicationInfo.FLAG_SYSTEM, 0, 10240);
        CleanJunkService service = Robolectric.setupService(CleanJunkService.class);

        final CacheCleanView screen = open(R.id.option_cleaner, CacheCleanView.class, service.onBind(null), CleanJunkService.class);
        final ListView list = (ListView) screen.findViewById(R.id.listview_cleanram);
        // Only com.user.a and com.user.b are listed: com.user.none has no cache and com.sys is a
        // system app. Their 4096 + 6144 bytes give the 10.0 KB shown.
        TestSupport.waitFor(() -> list.getCount() == 2);
        assertTrue(TestSupport.text(screen, R.id.progressBarTextCleanRam).startsWith("Scanning : "));
        assertEquals("10.0", TestSupport.text(screen, R.id.memorytext));
        assertEquals("KB cache", TestSupport.text(screen, R.id.sufix));

        screen.findViewById(R.id.removeTextviewCleanRam).performClick();
        // The idle lets work queued by the click run before the toast and the emptied list are
        // checked.
        TestSupport.idleFor(50);
        assertEquals("Clean 20.0 KB Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getCount());
        assertDoneOnTop(screen);
        // With no counter written, this first clean leaves the screen open.
        assertFalse(screen.isFinishing());

        // A rescan now finds no cache left, so the total reads 0.0 and nothing is listed.
        service.scanCache();
        TestSupport.waitFor(() -> "0.0".equals(TestSupport.text(screen, R.id.memorytext)));
        assertEquals(0, list.getCount());

        setCounter(3);
        // With the counter at 3, remove finishes the screen even though the list is empty.
        screen.findViewById(R.id.removeTextviewCleanRam).performClick();
        assertTrue(screen.isFinishing());
    }
}
