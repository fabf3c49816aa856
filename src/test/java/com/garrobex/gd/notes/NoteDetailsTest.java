package com.garrobex.gd.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import b.a.notes.db.NotesContract;
import editor.richtext.PendingActionsCallback;

import com.garrobex.librichtexteditor.RichTextView;

/**
 * The note details screen, opened the ways the app opens it: the "+" of the notes screen, an
 * insert with prefilled values, a view of a stored note.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteDetailsTest {

    private static Activity notesScreen() {
        return Phone.tap(Phone.start(), R.id.eula_accept);
    }

    private static long storeNote(String subject) {
        ContentValues values = new ContentValues();
        values.put("subject", subject);
        values.put("body", "<p>Milk</p>");
        values.put("bodyType", 2);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(NotesContract.NOTES_URI, values);
        return ContentUris.parseId(uri);
    }

    private static Activity open(String action, Uri data) {
        notesScreen();
        Intent intent = new Intent(action, data);
        intent.setClassName(RuntimeEnvironment.getApplication(), "com.garrobex.gd.notes.ui.details.NoteDetailsActivity");
        return Phone.follow(intent);
    }

    private static int countNotes(String subject) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(NotesContract.NOTES_URI,
                null, "subject = ?", new String[] {subject}, null)) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    private static EditText subject(Activity details) {
        return details.findViewById(R.id.note_detail_subject);
    }

    private static RichTextView body(Activity details) {
        RichTextView view = details.findViewById(R.id.rteditor);
        // The page has loaded: from here scripts run at once.
        WebView webView = view;
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        return view;
    }

    private static void confirmLatestDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
    }

    @Test
    public void plusMakesANoteThatSaveStores() {
        Activity screen = notesScreen();
        shadowOf(screen).clickMenuItem(R.id.commonui_add_menu_button);
        Phone.settle();
        Activity details = Phone.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        subject(details).setText("Groceries");
        shadowOf(details).clickMenuItem(R.id.menu_save);
        Phone.settle();
        assertEquals(1, countNotes("Groceries"));
    }

    @Test
    public void insertWithValuesShowsThem() {
        notesScreen();
        ContentValues values = new ContentValues();
        values.put("subject", "Shared title");
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setDataAndType(NotesContract.NOTES_URI, "vnd.android.cursor.item/vnd.blackberry.gd.note");
        intent.putExtra("com.garrobex.note.extra.VALUES", values);
        intent.setClassName(RuntimeEnvironment.getApplication(), "com.garrobex.gd.notes.ui.details.NoteDetailsActivity");
        Activity details = Phone.follow(intent);
        assertEquals("Shared title", subject(details).getText().toString());
    }

    @Test
    public void viewShowsTheStoredNote() {
        long id = storeNote("Team meeting");
        Activity details = open(Intent.ACTION_VIEW, ContentUris.withAppendedId(NotesContract.NOTES_URI, id));
        assertEquals("Team meeting", subject(details).getText().toString());
    }

    @Test
    public void editedSubjectIsSaved() {
        long id = storeNote("Draft");
        Activity details = open(Intent.ACTION_EDIT, ContentUris.withAppendedId(NotesContract.NOTES_URI, id));
        subject(details).setText("Final");
        shadowOf(details).clickMenuItem(R.id.menu_save);
        Phone.settle();
        assertEquals(1, countNotes("Final"));
        assertEquals(0, countNotes("Draft"));
    }

    @Test
    public void deleteAsksThenRemovesTheNote() {
        long id = storeNote("Old list");
        Activity details = open(Intent.ACTION_VIEW, ContentUris.withAppendedId(NotesContract.NOTES_URI, id));
        shadowOf(details).clickMenuItem(R.id.menu_delete);
        Phone.settle();
        assertEquals(1, countNotes("Old list"));
        confirmLatestDialog();
        assertEquals(0, countNotes("Old list"));
    }

    @Test
    public void discardAsksThenLeavesWithoutSaving() {
        Activity details = open(Intent.ACTION_INSERT, NotesContract.NOTES_URI);
        subject(details).setText("Not kept");
        shadowOf(details).clickMenuItem(R.id.menu_discard);
        Phone.settle();
        confirmLatestDialog();
        assertTrue(details.isFinishing());
        assertEquals(0, countNotes("Not kept"));
    }

    @Test
    public void bodyIsTheEditorPage() throws Exception {
        Activity details = open(Intent.ACTION_INSERT, NotesContract.NOTES_URI);
        WebView webView = details.findViewById(R.id.rteditor);
        assertEquals("file:///android_asset/gcsrteditor.html", shadowOf(webView).getLastLoadedUrl());
        try (InputStream page = details.getAssets().open("gcsrteditor.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("var GCSRT"));
        }
    }

    @Test
    public void boldButtonBoldsTheSelection() {
        Activity details = open(Intent.ACTION_INSERT, NotesContract.NOTES_URI);
        RichTextView body = body(details);
        details.findViewById(com.garrobex.librichtexteditor.R.id.action_bold).performClick();
        Phone.settle();
        assertTrue(shadowOf((WebView) body).getLastEvaluatedJavascript().contains("GCSRT.setBold()"));
    }

    @Test
    public void pastedStoreLinkBecomesALink() {
        Activity details = open(Intent.ACTION_INSERT, NotesContract.NOTES_URI);
        RichTextView body = body(details);
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "get uemappstore://app1 today"));
        // What the page hands over when the user pastes: the action queue holding one paste.
        new PendingActionsCallback(body).onReceiveValue("\"[{\\\"action\\\":\\\"paste\\\",\\\"param\\\":{\\\"pasteId\\\":1}}]\"");
        Phone.settle();
        String script = shadowOf((WebView) body).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("GCSRT.paste(1, 'get <a href=\\'uemappstore:\\/\\/app1\\'>uemappstore:\\/\\/app1<\\/a> today')"));
    }
}
