/*
 * Checks the dashboard against fixed figures. setUp registers 1000 blocks with 400 free for
 * external storage, 500 blocks with 100 free for the system root, and 1000 MB of RAM with 362 MB
 * free. Each expected percent and capacity text follows from those numbers. Tests that give
 * ShadowSecondCard a cache folder also mount and size that folder as a card, and the card row then
 * shows. Further tests cover the about dialog and pause and resume. They also cover the
 * uninstaller opened from the app manager option, where AdCountingActivity counts newAds calls.
 */
package com.rentalor;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentalor.filemanager.MainActivity;
import com.rentalor.filemanager.R;
import com.rentalor.stubs.ShadowSecondCard;
import com.rentalor.utils.CardUtil;
import com.rentalor.utils.StorageProvider;
import com.rentalor.views.CycleProgressBar;
import com.rentalor.views.Main;
import com.rentalor.views.StorageViewer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecondCard.class)
public class MainPageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Counts the ads the app asks for.
     */
    public static class AdCountingActivity extends MainActivity {
        int ads;

        @Override
        public void newAds() {
            // Counts before delegating, so the real ad path still runs.
            ads++;
            super.newAds();
        }
    }

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 500, 100, 100);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 1000L << 20;
        memory.availMem = 362L << 20;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // Both are static, so clearing them keeps a card set by one test from reaching the next.
        ShadowSecondCard.setSecondCardCacheDir(null);
        StorageProvider.mExtRootCard = null;
    }

    @Test
    public void dashboardShowsStorageAndRam() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final CycleProgressBar ram = (CycleProgressBar) activity.findViewById(R.id.cycleprogress_ram);
        final CycleProgressBar storage = (CycleProgressBar) activity.findViewById(R.id.cycleprogress_internalstorage);
        // RAM: 638 of 1000 MB used is 63.8, shown as 63. Storage adds both volumes: 1000 of 1500
        // blocks used is 66.7, shown as 66. So percents are truncated.
        TestSupport.waitFor(() -> ram.getProgress() == 63 && storage.getProgress() == 66);
        // Idling past the target checks that the bars stop there instead of climbing on.
        TestSupport.idleFor(100);
        assertEquals(63, ram.getProgress());
        assertEquals(66, storage.getProgress());
        assertEquals(66, ((ProgressBar) activity.findViewById(R.id.device_progressbar)).getProgress());
        assertEquals("638.0 MB/1000.0 MB", TestSupport.text(activity, R.id.capacityRAM));
        // With 4096-byte blocks, 1000 used blocks are 4096000 bytes, 3.9 MB, of 1500 blocks,
        // 6144000 bytes, 5.9 MB.
        assertEquals("3.9 MB/5.9 MB", TestSupport.text(activity, R.id.capacityStorage));
        assertEquals("3.9 MB/5.9 MB", TestSupport.text(activity, R.id.capacity_progress_internal));
        // One card only: the card row is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.option_externalstorage).getVisibility());

        TestSupport.press(activity.findViewById(R.id.option_internalstorage));
        TestSupport.idleFor(100);
        assertTrue(TestSupport.page(activity) instanceof StorageViewer);
    }

    @Test
    public void secondCardRowShowsTheCardAndAsksForItsTree() throws Exception {
        File card = tmp.newFolder("card");
        ShadowSecondCard.setSecondCardCacheDir(new File(card, "Android/data/com.rentalor.filemanager/cache"));
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(card, 100, 75, 75);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // CardUtil lists this card second, after internal storage.
        assertEquals(card, CardUtil.getAllAvailableSDCards(activity).get(1));

        final ProgressBar bar = (ProgressBar) activity.findViewById(R.id.sdcard_progressbar);
        // 75 of 100 blocks free leaves 25 percent used; 25 and 100 blocks of 4096 bytes are 100.0
        // KB and 400.0 KB.
        TestSupport.waitFor(() -> bar.getProgress() == 25);
        TestSupport.idleFor(100);
        assertEquals(25, bar.getProgress());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.option_externalstorage).getVisibility());
        assertEquals("100.0 KB/400.0 KB", TestSupport.text(activity, R.id.capacity_progress_external));

        TestSupport.press(activity.findViewById(R.id.option_externalstorage));
        // The card row asks the system for document tree access instead of opening a viewer.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.getAction());
    }

    @Test
    public void barsStopWhileAwayAndACardAddedMeanwhileOpensOnReturn() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().pause();
        MainActivity activity = controller.get();
        CycleProgressBar ram = (CycleProgressBar) activity.findViewById(R.id.cycleprogress_ram);
        // Pausing stops the bars: the value read after 20 ms stays the same through 200 ms more.
        TestSupport.idleFor(20);
        int stopped = ram.getProgress();
        TestSupport.idleFor(200);
        assertEquals(stopped, ram.getProgress());

        // The card is added while paused; resume lets the bars run again and picks up the card.
        File card = tmp.newFolder("card");
        ShadowSecondCard.setSecondCardCacheDir(new File(card, "Android/data/com.rentalor.filemanager/cache"));
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(card, 100, 75, 75);
        controller.resume();
        ProgressBar bar = (ProgressBar) activity.findViewById(R.id.sdcard_progressbar);
        TestSupport.waitFor(() -> ram.getProgress() == 63 && bar.getProgress() == 25);
        TestSupport.press(activity.findViewById(R.id.option_externalstorage));
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aboutShowsTheAppAndWhatItDoes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.option_setting).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.about_mess), shadowOf(dialog).getMessage().toString());
    }

    private static ListView openUninstaller(MainActivity activity) {
        // Four apps are added but two are listed: com.c.updated carries FLAG_SYSTEM and
        // com.d.system lives under /system/app.
        TestSupport.addApp("com.b.app", "/data/app/b.apk", 0, 2048, 0);
        TestSupport.addApp("com.a.app", "/data/app/a.apk", 0, 1024, 0);
        TestSupport.addApp("com.c.updated", "/data/app/c.apk", ApplicationInfo.FLAG_SYSTEM, 1024, 0);
        TestSupport.addApp("com.d.system", "/system/app/d.apk", 0, 1024, 0);
        activity.findViewById(R.id.option_appmanager).performClick();
        TestSupport.idleFor(50);
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        // Waits for the adapter the scan sets, as the rows are read from it.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void uninstallerListsUserAppsSortedWithTheirSizes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = openUninstaller(activity);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("com.a.app", ((TextView) first.findViewById(R.id.app_name)).getText().toString());
        // The 1024 passed for com.a.app shows as 1.0 KB.
        assertEquals("1.0 KB", ((TextView) first.findViewById(R.id.app_size)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("com.b.app", ((TextView) second.findViewById(R.id.app_name)).getText().toString());
        assertTrue(TestSupport.text(activity, R.id.progressBarText).startsWith("Scanning com."));
        activity.onBackPressed();
        TestSupport.idleFor(50);
        assertTrue(TestSupport.page(activity) instanceof Main);
    }

    @Test
    public void removeUninstallsTheCheckedAppsAndCountsTheAd() {
        Context app = RuntimeEnvironment.getApplication();
        // With the counter at 2, the valid remove below leads to one newAds call and the empty
        // remove to none.
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putInt("startApp_counter", 2).commit();
        ActivityController<AdCountingActivity> controller = Robolectric.buildActivity(AdCountingActivity.class).setup();
        AdCountingActivity activity = controller.get();
        ListView list = openUninstaller(activity);
        View remove = activity.findViewById(R.id.removeTextview);

        // With nothing checked, remove only shows a toast.
        remove.performClick();
        assertEquals("Please choose one app", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.ads);

        for (int i = 0; i < 2; i++) {
            list.getAdapter().getView(i, null, list).findViewById(R.id.app_check).performClick();
        }
        remove.performClick();
        // One ACTION_DELETE intent is started per checked app, each with a package: URI.
        for (String name : new String[]{"com.b.app", "com.a.app"}) {
            Intent uninstall = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
            assertEquals("package:" + name, uninstall.getDataString());
        }
        assertEquals(1, activity.ads);

        // Back from the system's uninstaller the list is scanned again, and remove works again.
        Object scanned = list.getAdapter();
        // Pause then resume starts a rescan, seen as a new adapter object that the identity check
        // waits for.
        controller.pause().resume();
        TestSupport.waitFor(() -> list.getAdapter() != scanned);
        list.getAdapter().getView(0, null, list).findViewById(R.id.app_check).performClick();
        remove.performClick();
        // Only row 0, com.a.app, is clicked in the new list, and its uninstall is the next
        // activity started.
        assertEquals("package:com.a.app", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
