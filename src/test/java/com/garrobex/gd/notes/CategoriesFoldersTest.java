/*
 * Drives the notes app's categories and folders screens under Robolectric and checks both what
 * they show and what lands in the notes content provider. Each test gets the notes screen from the
 * Mailbox rule and reaches a screen through open, which clicks a menu item, lets pending work run
 * through Phone.settle and follows the activity that was started. The category test finds the edit
 * dialog by its fragment tag and reads provider rows back through column. The folder test creates
 * a sticky-note folder on the rule's server with the EWS client, syncs, and then toggles that
 * folder's checkbox. setUp empties a static pending-sync field so each test begins with no queued
 * request.
 */
package com.garrobex.gd.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import app.exchange.service.EwsTestRunner;

import b.a.notes.db.NotesContract;

import com.garrobex.account.AccountManager;

import email.folders.FolderManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.credential.WebCredentials;
import microsoft.exchange.webservices.data.property.complex.FolderId;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The categories and folders screens, opened from the notes screen's menu. */
@RunWith(EwsTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CategoriesFoldersTest {

    /**
     * The provider's categories table; the tests read its name and color columns by name.
     */
    private static final Uri MCL = Uri.parse("content://com.garrobex.gd.note.provider/mcl");

    /**
     * Supplies the notes screen and the server URL that every test here starts from.
     */
    @Rule
    public final Mailbox mailbox = new Mailbox();

    @Before
    public void setUp() throws Exception {
        // Each test is a new process: no sync request is left queued by an earlier one.
        java.lang.reflect.Field queued = com.garrobex.sync.SyncUtilities.class.getDeclaredField("sPendingSyncRequest");
        // setAccessible lets reflection write the field even if it is not public; set(null, null)
        // passes no instance, which works only because the field is static.
        queued.setAccessible(true);
        queued.set(null, null);
    }

    /** Picks the item in the notes screen's menu; returns the screen it opens. */
    private static Activity open(Activity screen, int menuItem) {
        // The menu click only fires a start request; settle lets it run, and the next started
        // intent is then the screen the item opens.
        shadowOf(screen).clickMenuItem(menuItem);
        Phone.settle();
        return Phone.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static DialogFragment editor(Activity list) {
        // Settling first lets a dialog fragment committed by a click attach before the lookup;
        // findFragmentByTag gives null when no editor is showing, and the discard check relies on
        // that.
        Phone.settle();
        return (DialogFragment) ((FragmentActivity) list).getSupportFragmentManager().findFragmentByTag("CATEGORY_EDIT_DIALOG_TAG");
    }

    /** Taps the row that shows this name in the list. */
    private static DialogFragment edit(Activity list, String name) {
        RecyclerView rows = list.findViewById(android.R.id.list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Only rows laid out now (getChildCount) are searched, and a row matches only if its
            // text equals the name exactly, so "Work" never matches "Workshop"; a row that is not
            // laid out ends in the AssertionError below.
            if (Phone.texts(list).contains(name) && row.findViewById(R.id.mcl_item_text) != null
                    && name.equals(((TextView) row.findViewById(R.id.mcl_item_text)).getText().toString())) {
                row.performClick();
                return editor(list);
            }
        }
        throw new AssertionError(name + " not in " + Phone.texts(list));
    }

    private static void done(DialogFragment editor) {
        // Done belongs to the dialog's own view tree, not the activity's, so it is looked up
        // through getDialog.
        Phone.touch(editor.getActivity(), editor.getDialog().findViewById(R.id.mcl_image_done));
    }

    private static String column(ContentResolver resolver, Uri uri, String column, String where, String arg) {
        // The query asks for one column and one selection argument, so where must hold exactly one
        // "?"; try-with-resources closes the cursor.
        try (Cursor cursor = resolver.query(uri, new String[]{column}, where, new String[]{arg}, null)) {
            // Gives the first matching row's value, or null when no row matches, which is how the
            // tests assert that a row is absent.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void categoriesAreAddedRenamedColouredDeletedAndSynced() {
        Activity list = open(mailbox.notesScreen(), R.id.categories);
        ContentResolver resolver = list.getContentResolver();
        ContentValues note = new ContentValues();
        note.put("subject", "Plan");
        // Tags hold tab-separated category names; renaming Work must rewrite only that entry,
        // giving "Office\tHome".
        note.put("tags", "Work\tHome");
        resolver.insert(NotesContract.NOTES_URI, note);

        Phone.choose(list, "Add category");
        DialogFragment editor = editor(list);
        ((TextView) editor.getDialog().findViewById(R.id.mcl_name)).setText("Travel");
        done(editor);
        // The typed name is stored as a row in the categories table.
        assertEquals("Travel", column(resolver, MCL, "name", "name = ?", "Travel"));
        assertTrue(Phone.texts(list).toString(), Phone.texts(list).contains("Travel"));

        // Cancel, found by its word, drops what was typed.
        Phone.choose(list, "Add category");
        editor = editor(list);
        ((TextView) editor.getDialog().findViewById(R.id.mcl_name)).setText("Skip");
        ArrayList<View> cancel = new ArrayList<>();
        // The flag makes the search match content descriptions as well as text, so an icon-only
        // Cancel is found; get(0) expects at least one match.
        editor.getDialog().getWindow().getDecorView().findViewsWithText(cancel, "Cancel", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        Phone.touch(list, cancel.get(0));
        // Cancel raises a discard confirmation as the editor's first child fragment, and its
        // positive button throws away what was typed.
        DialogFragment discard = (DialogFragment) editor.getChildFragmentManager().getFragments().get(0);
        ((AlertDialog) discard.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(null, editor(list));
        assertEquals(null, column(resolver, MCL, "name", "name = ?", "Skip"));

        editor = edit(list, "Work");
        ((TextView) editor.getDialog().findViewById(R.id.mcl_name)).setText("Office");
        ViewGroup palette = editor.getDialog().findViewById(R.id.mcl_palette);
        // Taps the third swatch, index 2; the stored color below is "2", so the colour is saved as
        // the swatch's position.
        palette.getChildAt(2).performClick();
        done(editor);
        // The rename reaches notes already tagged with the old name: "Work\tHome" becomes
        // "Office\tHome", and Home and the order are kept.
        assertEquals("Office\tHome", column(resolver, NotesContract.NOTES_URI, "tags", "subject = ?", "Plan"));
        assertEquals("2", column(resolver, MCL, "color", "name = ?", "Office"));
        assertTrue(Phone.texts(list).toString(), Phone.texts(list).contains("Office"));

        editor = edit(list, "Office");
        Phone.touch(list, editor.getDialog().findViewById(R.id.mcl_image_delete));
        DialogFragment confirm = (DialogFragment) editor.getChildFragmentManager().getFragments().get(0);
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
        assertEquals(null, column(resolver, MCL, "name", "name = ?", "Office"));
        // The note still carries the name, so it stays as a local category.
        List<String> texts = Phone.texts(list);
        // indexOf gives -1 for a missing text, so the check fails both when Office is gone and
        // when it sits above the local-notes heading.
        assertTrue(texts.toString(), texts.indexOf("Office") > texts.indexOf(list.getString(com.garrobex.tasksnotes.ui.R.string.tasksnotesui_local_notes_title)));

        // Clears earlier toasts so that only a toast raised by the sync choice can pass the check.
        ShadowToast.reset();
        Phone.choose(list, "Sync categories");
        assertTrue(ShadowToast.showedToast(list.getString(com.garrobex.tasksnotes.ui.R.string.tasksnotesui_snack_bar_sync_updating_mcl)));
    }

    @Test
    public void menuHoldsTheCategoryActionsAndUpLeaves() {
        Activity list = open(mailbox.notesScreen(), R.id.categories);
        // Both the entries and their order must match exactly.
        assertEquals(List.of("Add category", "Sync categories"), Phone.menuItems(list));
        // Up, as the home item, finishes the categories screen.
        shadowOf(list).clickMenuItem(android.R.id.home);
        assertTrue(list.isFinishing());
    }

    @Test
    public void folderSyncIsToggled() throws Exception {
        ExchangeService mailbox = new ExchangeService(ExchangeVersion.Exchange2010_SP2);
        mailbox.setUrl(new URI(this.mailbox.server().url()));
        mailbox.setCredentials(new WebCredentials("kim", "right", "CORP"));
        microsoft.exchange.webservices.data.core.service.folder.Folder work =
                new microsoft.exchange.webservices.data.core.service.folder.Folder(mailbox);
        work.setDisplayName("Work");
        // The sticky-note class makes this a notes folder, and it is saved under the well-known
        // Notes folder so the app's folder list will include it.
        work.setFolderClass("IPF.StickyNote");
        work.save(new FolderId(WellKnownFolderName.Notes));
        Activity screen = this.mailbox.notesScreen();
        // Pulls the new folder down, so the folders screen lists it.
        Phone.sync(new Bundle());
        // The syncs asked for up to here are done: a sync active below is one asked for after.
        ContentResolver.cancelSync(AccountManager.getAndroidAccount(), "com.garrobex.gd.note.provider");
        // Confirms that no sync is running yet, so the true result at the end can only come from
        // leaving the screen.
        assertFalse(ContentResolver.isSyncActive(AccountManager.getAndroidAccount(), "com.garrobex.gd.note.provider"));

        Activity folders = open(screen, R.id.folders);
        RecyclerView rows = folders.findViewById(R.id.folderManager_nodeTree);
        CheckBox workSync = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // contentEquals compares the row's CharSequence text; the last row named Work wins.
            if ("Work".contentEquals(((TextView) row.findViewById(R.id.itemNodeRow_nodeName)).getText())) {
                workSync = row.findViewById(R.id.itemNodeRow_syncCheckbox);
            }
        }
        // The folder must start both synced and editable, or the click below would not test a
        // toggle.
        assertTrue(Phone.texts(folders).toString(), workSync.isChecked() && workSync.isEnabled());
        workSync.performClick();
        Phone.settle();
        String id = work.getId().getUniqueId();
        assertFalse(FolderManager.INSTANCE.getFolder(id).shouldSync());
        FolderManager.INSTANCE.reload(null);
        // After reload the value is read again from storage, so this check shows the change was
        // persisted, not only held in memory.
        assertFalse(FolderManager.INSTANCE.getFolder(id).shouldSync());

        // Leaving the screen asks for a sync.
        folders.onBackPressed();
        assertTrue(folders.isFinishing());
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // In this test onBackPressed only marks the screen as finishing; pause, stop and destroy
        // are called in that order so the screen's leave-time code runs before the sync check.
        system.callActivityOnPause(folders);
        system.callActivityOnStop(folders);
        system.callActivityOnDestroy(folders);
        Phone.settle();
        assertTrue(ContentResolver.isSyncActive(AccountManager.getAndroidAccount(), "com.garrobex.gd.note.provider"));
    }
}
