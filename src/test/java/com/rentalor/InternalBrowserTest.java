/*
 * Exercises the internal storage browser over the emulated external storage directory. setUp
 * writes a folder a/b holding a 3-byte file, a 300-byte and a 10-byte file, and an empty Music
 * folder. Each test opens the browser through Browser and checks the listing, navigation, opening
 * files, and the delete, copy, zip and share actions. It checks them against both the shown names
 * and the files on disk. The expected listing puts folders first (a, the cache folder, Music),
 * then files from smallest to largest.
 */
package com.rentalor;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalor.filemanager.R;
import com.rentalor.views.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InternalBrowserTest extends Browser {
    private File root;

    @Before
    public void setUp() throws IOException {
        root = Environment.getExternalStorageDirectory();
        write(new File(root, "a/b/deep.txt"), 3);
        write(new File(root, "big.txt"), 300);
        write(new File(root, "small.txt"), 10);
        new File(root, "Music").mkdirs();
    }

    /**
     * Opens internal storage and waits for the files that setUp made.
     */
    private void openRoot() {
        open(R.id.option_internalstorage);
        waitForList("a", CACHE, "Music", "small.txt", "big.txt");
    }

    @Test
    public void listsFoldersFirstThenFilesBySize() {
        openRoot();
        // Row 3 is small.txt, the first file after the three folders.
        View row = list().getAdapter().getView(3, null, list());
        assertEquals("Size: 10 bytes", ((TextView) row.findViewById(R.id.explorer_meta)).getText().toString());
        tap("Music");
        // Music is empty, so the list waits for no names and the empty text shows.
        waitForList();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_text).getVisibility());
    }

    @Test
    public void breadcrumbAndBackWalkTheFolders() {
        openRoot();
        tap("a");
        waitForList("b");
        tap("b");
        waitForList("deep.txt");
        // The breadcrumb names each folder from the storage root down; its child at index 1 leads
        // back to a.
        assertEquals("InternalStorage > a > b", breadcrumb());
        ((LinearLayout) activity.findViewById(R.id.linear)).getChildAt(1).performClick();
        waitForList("b");
        assertEquals("InternalStorage > a", breadcrumb());
        // Back first returns to the root listing; back at the root leaves the browser for the
        // dashboard.
        activity.onBackPressed();
        waitForList("a", CACHE, "Music", "small.txt", "big.txt");
        activity.onBackPressed();
        TestSupport.idleFor(50);
        assertTrue(TestSupport.page(activity) instanceof Main);
    }

    @Test
    public void tappingAFileOpensItByItsType() throws IOException {
        String[][] types = {{"pic.jpg", "image/*"}, {"song.mp3", "audio/*"}, {"clip.mp4", "video/*"}, {"notes.txt", "*/*"}};
        for (String[] type : types) {
            write(new File(root, type[0]), 1);
        }
        // lost is a symbolic link to a path that does not exist. With these four files and setUp's
        // five entries, the folder lists 10 names.
        Files.createSymbolicLink(new File(root, "lost").toPath(), new File(root, "nowhere").toPath());
        open(R.id.option_internalstorage);
        TestSupport.waitFor(() -> names().size() == 10);
        for (String[] type : types) {
            tap(type[0]);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(type[1], view.getType());
            assertEquals(Uri.fromFile(new File(root, type[0])), view.getData());
        }
        // checkActivities(true) makes startActivity fail when nothing resolves the intent, so the
        // same tap now shows the toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        tap("pic.jpg");
        assertEquals("No app can open this file", ShadowToast.getTextOfLatestToast());
        tap("lost");
        assertEquals(activity.getString(R.string.access_denied), shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void tappingAZipExtractsItHere() throws IOException {
        // docs/ ends in a slash, so it is a folder entry; readme.txt holds the 5 bytes of hello.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(new File(root, "arch.zip").toPath()))) {
            zip.putNextEntry(new ZipEntry("docs/"));
            zip.putNextEntry(new ZipEntry("docs/readme.txt"));
            zip.write("hello".getBytes());
        }
        open(R.id.option_internalstorage);
        waitForList("a", CACHE, "Music", "small.txt", "arch.zip", "big.txt");
        tap("arch.zip");
        assertEquals("Do you want extract this file?", shadowOf(dialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        // After extracting, docs joins the folders and the zip stays in place.
        waitForList("a", CACHE, "docs", "Music", "small.txt", "arch.zip", "big.txt");
        assertArrayEquals("hello".getBytes(), Files.readAllBytes(new File(root, "docs/readme.txt").toPath()));
    }

    @Test
    public void deleteRemovesTheSelectedRowsFromDisk() {
        openRoot();
        select("a", "small.txt");
        action(R.id.delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Deleting a also removes its nested b and deep.txt, as the disk check confirms.
        waitForList(CACHE, "Music", "big.txt");
        assertFalse(new File(root, "a").exists());
        assertFalse(new File(root, "small.txt").exists());
    }

    @Test
    public void copyThenPasteInAnotherFolder() throws IOException {
        openRoot();
        select("a", "big.txt");
        action(R.id.copy);
        // Copy only shows paste; nothing is written until paste runs inside Music.
        assertTrue(activity.getMenu().findItem(R.id.paste).isVisible());
        tap("Music");
        waitForList();
        shadowOf(activity).clickMenuItem(R.id.paste);
        waitForList("a", "big.txt");
        assertEquals(300, new File(root, "Music/big.txt").length());
        // Folders are copied with their contents and files keep their sizes, and paste hides
        // itself afterwards.
        assertEquals(3, new File(root, "Music/a/b/deep.txt").length());
        assertFalse(activity.getMenu().findItem(R.id.paste).isVisible());
    }

    private void zipAs(String name) {
        action(R.id.zip_unzip);
        ((TextView) shadowOf(dialog()).getView()).setText(name);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void zipPacksTheSelectedRowsUnderTheGivenName() throws IOException {
        openRoot();
        select("a", "small.txt");
        // An empty name creates nothing: after 100 ms the root still lists five names.
        zipAs("");
        TestSupport.idleFor(100);
        assertEquals(5, names().size());
        zipAs("pack");
        waitForList("a", CACHE, "Music", "small.txt", "big.txt", "pack.zip");
        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(new File(root, "pack.zip"))) {
            zip.stream().forEach(entry -> entries.add(entry.getName()));
        }
        // Each folder gets its own entry ending in a slash, and paths are relative to the folder
        // holding the selection.
        assertEquals(Arrays.asList("a/", "a/b/", "a/b/deep.txt", "small.txt"), entries);
    }

    @Test
    public void shareSendsTheSelectedFiles() {
        openRoot();
        select("small.txt", "big.txt");
        action(R.id.share);
        // The started intent wraps the send in EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // File URIs come in the order the rows were selected.
        assertEquals(Arrays.asList(Uri.fromFile(new File(root, "small.txt")), Uri.fromFile(new File(root, "big.txt"))),
                send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }
}
