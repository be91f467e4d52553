/*
 * Robolectric tests for browsing, deleting, pasting into and zipping on a removable card that the
 * app reaches through a granted document tree. Each test builds the card in a temporary folder,
 * and CardDocumentsProvider serves that folder as the tree. The app must first ask for the tree,
 * and grantCard answers that request as the folder picker would. The tests then drive the screen
 * through Browser's helpers and check both the shown rows and the files on disk.
 */
package com.rentalor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.rentalor.filemanager.R;
import com.rentalor.stubs.CardDocumentsProvider;
import com.rentalor.stubs.ShadowSecondCard;
import com.rentalor.utils.StorageProvider;
import com.rentalor.views.Main;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecondCard.class)
public class SdCardBrowserTest extends Browser {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File card;

    @Before
    public void setUp() throws IOException {
        card = tmp.newFolder("card");
        // The shadow creates this folder when the app asks for its cache folders, which is why
        // "Android" appears among the card's rows.
        ShadowSecondCard.setSecondCardCacheDir(new File(card, "Android/data/com.rentalor.filemanager/cache"));
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
        // The field is static, so it is cleared here so that a card root found by an earlier test
        // is not carried into this one.
        StorageProvider.mExtRootCard = null;
        // The provider resolves every document id against root, so root has to be set before the
        // provider is registered and queried.
        CardDocumentsProvider.root = card;
        Robolectric.setupContentProvider(CardDocumentsProvider.class, CardDocumentsProvider.AUTHORITY);
        write(new File(card, "a/inner.txt"), 5);
        write(new File(card, "c.txt"), 7);
    }

    /**
     * Opens the card from the dashboard and grants its tree, as the system's folder picker does.
     */
    private void openCard() {
        open(R.id.option_externalstorage);
        grantCard();
    }

    private void grantCard() {
        // The card's rows appear only after the app has asked for tree access, so its pending
        // ACTION_OPEN_DOCUMENT_TREE request is answered with the whole card's tree.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(CardDocumentsProvider.treeUri()));
        TestSupport.idleFor(50);
        waitForList("a", "Android", "c.txt");
    }

    @Test
    public void browsesTheCard() {
        openCard();
        tap("a");
        waitForList("inner.txt");
        assertEquals("ExternalStorage > a", breadcrumb());
        activity.onBackPressed();
        waitForList("a", "Android", "c.txt");
        // The first back press returns from a to the card's root, and this second one leaves the
        // card for the dashboard.
        activity.onBackPressed();
        TestSupport.idleFor(50);
        assertTrue(TestSupport.page(activity) instanceof Main);
    }

    @Test
    public void deleteRemovesTheSelectedRowsThroughTheTree() {
        openCard();
        select("a", "c.txt");
        action(R.id.delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForList("Android");
        // The listing can update before the provider's delete calls have finished on disk, so the
        // test polls for up to ten seconds.
        TestSupport.waitFor(() -> !new File(card, "a").exists() && !new File(card, "c.txt").exists());
    }

    @Test
    public void deleteLeavesSameNamedFilesInOtherFolders() throws IOException {
        // Both files share a name but have different document ids, "card:a/inner.txt" and
        // "card:Android/inner.txt", so only the selected one may go.
        write(new File(card, "Android/inner.txt"), 3);
        openCard();
        tap("a");
        waitForList("inner.txt");
        select("inner.txt");
        action(R.id.delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        // With no names given, this waits for folder a to show no rows.
        waitForList();
        assertFalse(new File(card, "a/inner.txt").exists());
        assertTrue(new File(card, "Android/inner.txt").exists());
    }

    @Test
    public void pasteWritesInternalFilesOntoTheCard() throws IOException {
        File internal = Environment.getExternalStorageDirectory();
        Files.write(new File(internal, "y.txt").toPath(), "why".getBytes());
        write(new File(internal, "docs/x.txt"), 4);
        open(R.id.option_internalstorage);
        waitForList(CACHE, "docs", "y.txt");
        select("docs", "y.txt");
        action(R.id.copy);
        activity.onBackPressed();
        TestSupport.waitFor(() -> TestSupport.page(activity) instanceof Main);
        pressRow(R.id.option_externalstorage);
        grantCard();
        shadowOf(activity).clickMenuItem(R.id.paste);
        waitForList("a", "Android", "docs", "y.txt", "c.txt");
        assertEquals("why", new String(Files.readAllBytes(new File(card, "y.txt").toPath())));
        assertEquals(4, new File(card, "docs/x.txt").length());
    }

    @Test
    public void zipOnTheCardOnlyShowsTheHint() {
        openCard();
        select("c.txt");
        action(R.id.zip_unzip);
        assertEquals(activity.getString(R.string.sdcard_permission_denied), shadowOf(dialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        // The three entries are a, Android and c.txt, so no archive was written.
        assertEquals(3, card.list().length);
    }
}
