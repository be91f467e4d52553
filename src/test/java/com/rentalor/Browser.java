/*
 * Base for storage browser tests. open builds MainActivity and presses a storage row. The instance
 * helpers then read StorageViewer's file model, tap rows, check rows to start the list's
 * multi-choice action mode and run its menu items. All of them read the activity field that open
 * sets, so open must run first. Helpers that change state idle the looper 50 ms so the change
 * lands before the next check.
 */
package com.rentalor;

import android.app.AlertDialog;
import android.view.ActionMode;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalor.filemanager.MainActivity;
import com.rentalor.filemanager.R;
import com.rentalor.models.FileListEntry;
import com.rentalor.views.Main;
import com.rentalor.views.StorageViewer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens a storage viewer from the dashboard and works it as a user does.
 */
public abstract class Browser {
    /** The external cache folder the dashboard makes while it lists the cards. */
    static final String CACHE = "com.rentalor.filemanager-cache";
    MainActivity activity;

    /**
     * Creates missing parent folders, then writes size zero bytes, so the file's length equals
     * size.
     */
    static File write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /**
     * Opens a storage row of the dashboard: option_internalstorage or option_externalstorage.
     */
    void open(int row) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pressRow(row);
    }

    /**
     * Presses a storage row until it answers: it does once its bar has filled.
     */
    void pressRow(int row) {
        // Each round presses again. The loop ends when the page has left Main or a started
        // activity for result is pending, as a card row asks for its tree instead of changing the
        // page.
        TestSupport.waitFor(() -> {
            TestSupport.press(activity.findViewById(row));
            return !(TestSupport.page(activity) instanceof Main) || shadowOf(activity).peekNextStartedActivityForResult() != null;
        });
    }

    ListView list() {
        return (ListView) activity.findViewById(R.id.listview);
    }

    List<String> names() {
        List<String> names = new ArrayList<>();
        // Names come from the viewer's files model in its order, not from the adapter's rows.
        for (FileListEntry entry : ((StorageViewer) TestSupport.page(activity)).files) {
            names.add(entry.getName());
        }
        return names;
    }

    void waitForList(String... names) {
        // Compares names and order exactly; with no names given it waits for an empty folder.
        TestSupport.waitFor(() -> names().equals(Arrays.asList(names)));
    }

    void tap(String name) {
        int position = names().indexOf(name);
        // A fresh row view is built for the position, and the position is also passed as the item
        // id.
        list().performItemClick(list().getAdapter().getView(position, null, list()), position, position);
        TestSupport.idleFor(50);
    }

    String breadcrumb() {
        LinearLayout linear = (LinearLayout) activity.findViewById(R.id.linear);
        StringBuilder text = new StringBuilder();
        // Texts are joined with nothing between them, so any separator in the result comes from
        // the children's own text.
        for (int i = 0; i < linear.getChildCount(); i++) {
            text.append(((TextView) linear.getChildAt(i)).getText());
        }
        return text.toString();
    }

    void select(String... names) {
        for (String name : names) {
            list().setItemChecked(names().indexOf(name), true);
        }
    }

    /**
     * Taps an item of the action mode that the selection started.
     */
    void action(int id) {
        // ListView keeps the mode its multi-choice selection started in the private
        // mChoiceActionMode field; its menu runs the item as a tap would.
        ActionMode mode = ReflectionHelpers.getField(list(), "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(id, 0);
        TestSupport.idleFor(50);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void answer(int button) {
        dialog().getButton(button).performClick();
        TestSupport.idleFor(50);
    }

}
