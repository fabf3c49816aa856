package com.garrobex.gd.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.TextView;

import app.exchange.service.EwsTestRunner;

import com.solmetro.gd.GDAndroid;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Attachments of a note: added from a file the picker returns, listed, opened, deleted. */
@RunWith(EwsTestRunner.class)
public class AttachmentsTest {

    @Rule
    public final Mailbox mailbox = new Mailbox();

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(Documents.class, "phone.documents");
        // The administrator allows attachments and photo access.
        GDAndroid.getInstance().settings().getJSONObject("policy").put("allowReceiveAttachments", true)
                .put("photoAccess", "cameraAndPhotoAccess");
    }

    /** Opens a new note and attaches the file the phone's picker returns; returns the note's screen with its attachment list open. */
    private Activity noteWith(String fileName, byte[] content) throws Exception {
        Activity screen = mailbox.notesScreen();
        shadowOf(screen).clickMenuItem(R.id.commonui_add_menu_button);
        Phone.settle();
        Activity details = Phone.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        shadowOf(details).clickMenuItem(R.id.add_attachment);
        Phone.settle();
        AlertDialog source = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(source).clickOnItem(0);
        Phone.settle();
        Intent picker = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());

        File file = new File(details.getCacheDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        // The phone's file picker answers with the file.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(details).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://phone.documents/" + fileName)));
        Phone.settle();
        details.findViewById(R.id.attachment_group_header).performClick();
        Phone.settle();
        return details;
    }

    @Test
    public void fileIsAttachedListedOpenedAndDeleted() throws Exception {
        Activity details = noteWith("photo.jpg", new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        ViewGroup rows = details.findViewById(R.id.attachment_bar_list);
        assertEquals(1, rows.getChildCount());
        TextView name = rows.getChildAt(0).findViewById(R.id.attachment_name);
        assertEquals("photo.jpg", name.getText().toString());

        rows.getChildAt(0).performClick();
        Phone.settle();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.garrobex.viewer.ImageViewerActivity", open.getComponent().getClassName());
        Activity viewer = Phone.follow(open);
        assertTrue(viewer != null && !viewer.isFinishing());

        rows.getChildAt(0).findViewById(R.id.attachment_overflow).performClick();
        Phone.settle();
        ListView menu = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        menu.performItemClick(null, 0, 0);
        Phone.settle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void documentOpensInTheDocumentViewer() throws Exception {
        Activity details = noteWith("plan.pdf", "%PDF-1.4".getBytes("US-ASCII"));
        ViewGroup rows = details.findViewById(R.id.attachment_bar_list);
        assertTrue(Phone.texts(details).toString(), Phone.texts(details).contains("plan.pdf"));
        rows.getChildAt(0).performClick();
        Phone.settle();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.garrobex.ArtifexActivity", open.getComponent().getClassName());
        Activity viewer = Phone.follow(open);
        assertTrue(viewer != null && !viewer.isFinishing());
    }

    /** The phone's documents, as its file picker hands them out: files of the cache directory by name. */
    public static class Documents extends ContentProvider {
        private File file(Uri uri) {
            return new File(getContext().getCacheDir(), uri.getLastPathSegment());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {uri.getLastPathSegment(), file(uri).length()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
