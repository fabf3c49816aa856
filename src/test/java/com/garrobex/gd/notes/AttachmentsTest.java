package com.garrobex.gd.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.attachment.db.AttachmentTable;
import app.attachment.db.filter.AttachmentsByParentServerIdFilter;
import app.exchange.service.EwsTestRunner;
import app.gcs2.ServiceLocator;
import app.io.FileStorage;
import app.launcher.CoachMarkStore;
import app.theme.picker.ThemeManager;

import com.garrobex.attachment.AttachmentEntity;
import com.solmetro.gd.GDAndroid;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.core.enumeration.property.BodyType;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.enumeration.service.ConflictResolutionMode;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.credential.WebCredentials;
import microsoft.exchange.webservices.data.property.complex.Attachment;
import microsoft.exchange.webservices.data.property.complex.FileAttachment;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.property.complex.MessageBody;
import microsoft.exchange.webservices.data.search.ItemView;
import microsoft.exchange.webservices.data.search.filter.SearchFilter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Attachments of a note: added from a file the picker returns or synced from the server, listed, opened, downloaded, deleted. */
@RunWith(EwsTestRunner.class)
public class AttachmentsTest {

    /**
     * Supplies notesScreen() and server(); the sync and download tests use the same server.
     */
    @Rule
    public final Mailbox mailbox = new Mailbox();

    /**
     * Records requests sent to other apps; the HTML test reads the transfer-file request from
     * otherApp.received.
     */
    @Rule
    public final OtherApp otherApp = new OtherApp();

    @Before
    public void setUp() throws Exception {
        // Registers Documents under the authority that pick puts in its URIs; without it the note
        // could not open the file it gets back.
        Robolectric.setupContentProvider(Documents.class, "phone.documents");
        // Runs before every test, so a test that needs other policy values overwrites these keys
        // afterwards.
        allowAttachmentsAndPhotos();
    }

    /** The administrator allows attachments and photo access. */
    static void allowAttachmentsAndPhotos() throws Exception {
        // The photo-access test later sets photoAccess to "photoAccess", and the download test
        // sets allowReceiveAttachments to false.
        GDAndroid.getInstance().settings().getJSONObject("policy").put("allowReceiveAttachments", true)
                .put("photoAccess", "cameraAndPhotoAccess");
    }

    /** Opens a new note and picks the attachment's source at this place of the list (0 a file, 1 the camera); returns the note's screen. */
    static Activity newNoteChoosingSource(Mailbox mailbox, int source) {
        Activity details = Phone.newNote(mailbox.notesScreen());
        chooseSource(details, source);
        return details;
    }

    private static void chooseSource(Activity details, int source) {
        // The menu item shows a dialog of sources, and clickOnItem chooses by position, so source
        // has to follow that dialog's order.
        shadowOf(details).clickMenuItem(R.id.add_attachment);
        Phone.settle();
        // The latest dialog is the source chooser just opened; the cast assumes it is the platform
        // AlertDialog.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(source);
        Phone.settle();
    }

    /** Opens the note's attachment list; returns its rows. */
    static ViewGroup attachmentList(Activity details) {
        // The header toggles the list open, so rows exist only after this click.
        details.findViewById(R.id.attachment_group_header).performClick();
        Phone.settle();
        return details.findViewById(R.id.attachment_bar_list);
    }

    /** Opens a new note and attaches the file the phone's picker returns; returns the note's screen with its attachment list open. */
    private Activity noteWith(String fileName, byte[] content) throws Exception {
        // Source 0 is the file picker.
        Activity details = newNoteChoosingSource(mailbox, 0);
        pick(details, fileName, content);
        attachmentList(details);
        return details;
    }

    /** Answers the file picker that the note's screen started with this file. */
    private static void pick(Activity details, String fileName, byte[] content) throws Exception {
        // The note started the picker for a result, and its intent has to be a GET_CONTENT
        // request.
        Intent picker = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());

        File file = new File(details.getCacheDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        // The phone's file picker answers with the file.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // A single-file answer: RESULT_OK with the file's URI as the intent's data.
        shadowOf(details).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://phone.documents/" + fileName)));
        Phone.settle();
    }

    /** Attaches to the open note the files of these names (each holding its name), from the phone's picker. */
    private static void attach(Activity details, String... fileNames) throws Exception {
        // Each file needs its own menu, chooser and picker round; its content is its own name, so
        // serverAndRows later lists it as e.g. "map.pdf=map.pdf".
        for (String fileName : fileNames) {
            chooseSource(details, 0);
            pick(details, fileName, fileName.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Starts the app, saves a new note with these files attached and reopens it from its card; returns its screen, attachment list open. */
    private Activity savedNoteWith(String subject, String... fileNames) throws Exception {
        Activity screen = mailbox.notesScreen();
        Activity details = Phone.newNote(screen);
        attach(details, fileNames);
        ((TextView) details.findViewById(R.id.note_detail_subject)).setText(subject);
        // The note is saved from its menu and then reopened from its card on the notes screen.
        Phone.choose(details, "Save");
        Phone.settle();
        details = Phone.tapCard(screen, subject);
        attachmentList(details);
        return details;
    }

    /** The server's note of this subject, with its attachments loaded. */
    private Item serverNoteWithAttachments(String subject) throws Exception {
        // get(0) takes the first note with the subject among at most 10 results.
        Item note = exchange().findItems(new FolderId(WellKnownFolderName.Notes), new SearchFilter.IsEqualTo(ItemSchema.Subject, subject),
                new ItemView(10)).getItems().get(0);
        // Attachments are loaded explicitly because items returned by findItems do not carry them.
        note.load(new PropertySet(ItemSchema.Attachments));
        return note;
    }

    /** Name, content and row of each attachment of the server's note: the row that the app keeps for it (name, deleted flag). */
    private List<String> serverAndRows(Item note) throws Exception {
        // Server attachments appear as "name=content" and app rows as "row name", with " deleted"
        // added for a flagged row.
        List<String> found = new ArrayList<>();
        for (Attachment attachment : note.getAttachments()) {
            ((FileAttachment) attachment).load();
            found.add(attachment.getName() + "=" + new String(((FileAttachment) attachment).getContent(), StandardCharsets.UTF_8));
        }
        AttachmentTable table = ServiceLocator.get(AttachmentTable.class);
        // Rows are selected by the note's server id, so only rows tied to this server note are
        // listed.
        for (AttachmentEntity row : table.query(new AttachmentsByParentServerIdFilter(note.getId().getUniqueId()), table.mapper)) {
            found.add("row " + row.name + (row.deleted ? " deleted" : ""));
        }
        // Sorting removes the order dependence, e.g. "page.html=page.html",
        // "receipt.png=receipt.png", "row page.html", "row receipt.png".
        Collections.sort(found);
        return found;
    }

    @Test
    public void fileIsAttachedListedOpenedAndDeleted() throws Exception {
        // A 30,000-byte file whose first two bytes are set below and the rest zero; its size gives
        // the expected "29.3 KB".
        byte[] photo = new byte[30000];
        photo[0] = (byte) 0xFF;
        photo[1] = (byte) 0xD8;
        Activity details = noteWith("photo.jpg", photo);
        ViewGroup rows = details.findViewById(R.id.attachment_bar_list);
        assertEquals(1, rows.getChildCount());
        TextView name = rows.getChildAt(0).findViewById(R.id.attachment_name);
        assertEquals("photo.jpg", name.getText().toString());
        // 30,000 bytes are 29.3 KB.
        assertEquals("29.3 KB", text(rows.getChildAt(0), R.id.attachment_size));
        // Each row's tag holds its attachment state; the entity's downloadLocation is the stored
        // copy's URI, which must exist now and be gone after the delete.
        Uri stored = Uri.parse(((app.attachments.subscription.AttachmentState) rows.getChildAt(0).getTag()).entity.downloadLocation);
        assertTrue(ServiceLocator.get(FileStorage.class).exists2(stored));

        rows.getChildAt(0).performClick();
        Phone.settle();
        // Opening a .jpg attachment must start the image viewer.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.garrobex.viewer.ImageViewerActivity", open.getComponent().getClassName());
        Activity viewer = Phone.follow(open);
        assertTrue(viewer != null && !viewer.isFinishing());
        // Back to the note.
        viewer.onBackPressed();
        Phone.settle();

        // The overflow shows a popup menu; item 0 is taken as delete here, and the positive button
        // of the dialog that follows confirms it.
        rows.getChildAt(0).findViewById(R.id.attachment_overflow).performClick();
        Phone.settle();
        ListView menu = Phone.first(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        menu.performItemClick(null, 0, 0);
        Phone.settle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
        // Deleting removes both the row and the stored file.
        assertEquals(0, rows.getChildCount());
        assertFalse(ServiceLocator.get(FileStorage.class).exists2(stored));
    }

    /**
     * The instrumentedPackages setting lets Robolectric instrument the attachments view package,
     * which is where the clock is read.
     */
    @Test
    @Config(instrumentedPackages = "com.garrobex.tasksnotes.ui.attachments.view")
    public void twoFilesPickedTogetherAreBothStoredWithTheNote() throws Exception {
        // The attachment list reads the phone's clock, which stands still while both files are added.
        Activity screen = mailbox.notesScreen();
        Activity details = Phone.newNote(screen);
        chooseSource(details, 0);
        Intent picker = shadowOf(details).getNextStartedActivityForResult().intent;
        // Two URIs in one ClipData, as a multi-select picker returns them; the answer carries no
        // data URI, only this clip.
        ClipData picked = ClipData.newRawUri("", Uri.parse("content://phone.documents/receipt.png"));
        picked.addItem(new ClipData.Item(Uri.parse("content://phone.documents/notes.txt")));
        // Both files are written where Documents reads them, each holding its own name.
        for (String fileName : new String[] {"receipt.png", "notes.txt"}) {
            try (FileOutputStream out = new FileOutputStream(new File(details.getCacheDir(), fileName))) {
                out.write(fileName.getBytes(StandardCharsets.UTF_8));
            }
        }
        // The phone's file picker answers with both files selected at once.
        Intent answer = new Intent();
        answer.setClipData(picked);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(details).receiveResult(picker, Activity.RESULT_OK, answer);
        Phone.settle();
        ((TextView) details.findViewById(R.id.note_detail_subject)).setText("Trip");
        Phone.choose(details, "Save");
        Phone.settle();
        details = Phone.tapCard(screen, "Trip");
        // Two rows after reopening; the message lists the screen's texts if the count is wrong.
        assertEquals(Phone.texts(details).toString(), 2, attachmentList(details).getChildCount());
        assertTrue(Phone.texts(details).toString(), Phone.texts(details).containsAll(List.of("receipt.png", "notes.txt")));
    }

    /** The red pixels across the middle of the screen. */
    private static int redWidth(Activity screen) throws Exception {
        // Counts exact Color.RED pixels along the screenshot's middle row, e.g. a 120-pixel-wide
        // red picture centred on screen gives 120.
        Bitmap shot = Phone.screenshot(screen, "/tmp/image-viewer.png");
        int red = 0;
        for (int x = 0; x < shot.getWidth(); x++) {
            // Only exact red counts, so any blended pixels at the picture's edges are left out.
            red += shot.getPixel(x, shot.getHeight() / 2) == Color.RED ? 1 : 0;
        }
        return red;
    }

    /** Asserts that a screenshot shows each view: the colour at its middle is not that at its corner, nor another's. */
    private static void assertShown(Activity screen, String path, int... ids) throws Exception {
        Bitmap shot = Phone.screenshot(screen, path);
        Set<Integer> colours = new HashSet<>();
        for (int id : ids) {
            View view = screen.findViewById(id);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            // The view's middle pixel is compared with the pixel one in from its top-left corner,
            // taken as its background.
            int middle = shot.getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
            // Set.add returns false for a colour already seen, so two views whose middles share a
            // colour also fail.
            assertTrue(view.getResources().getResourceEntryName(id), middle != shot.getPixel(at[0] + 1, at[1] + 1) && colours.add(middle));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void imageViewerFitsWidthAndShowsActualSize() throws Exception {
        // A 120 by 80 red PNG; PNG is lossless, so the quality value has no effect on it.
        Bitmap receipt = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        receipt.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        receipt.compress(Bitmap.CompressFormat.PNG, 100, png);
        ((ViewGroup) noteWith("receipt.png", png.toByteArray()).findViewById(R.id.attachment_bar_list)).getChildAt(0).performClick();
        Phone.settle();
        Activity viewer = Phone.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A picture smaller than the screen opens at actual size: 120 pixels wide on an mdpi screen.
        assertEquals(120, redWidth(viewer));
        TextView title = viewer.findViewById(R.id.title_view);
        assertEquals("receipt.png", title.getText().toString());
        // The title's text must read against its own fill.
        NotesScreenJobsTest.assertReadable(NotesScreenJobsTest.fillAndInk(Phone.screenshot(viewer, "target/image-viewer-title.png"), title));
        ActionMenuView bar = Phone.first(viewer.findViewById(R.id.title_bar), ActionMenuView.class);
        for (String choice : new String[] {"Fit width", "Actual size"}) {
            // The last child of the viewer's action menu is taken to be the overflow button.
            bar.getChildAt(bar.getChildCount() - 1).performClick();
            Phone.settle();
            ListView menu = Phone.first(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < menu.getAdapter().getCount(); i++) {
                titles.add(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString());
            }
            // The menu must list these four choices in this order each time it opens.
            assertEquals(List.of("Fit to screen", "Fit width", "Fit height", "Actual size"), titles);
            menu.performItemClick(null, titles.indexOf(choice), 0);
            // Moves the main looper on by one second before the width is measured.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Fit width fills a 360dp mdpi screen, so 360 px are red; Actual size then has to go
            // back to 120.
            assertEquals(choice.equals("Fit width") ? 360 : 120, redWidth(viewer));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = PageWebView.class)
    public void attachmentRowAndEditorToolbarShowEachControl() throws Exception {
        Activity details = noteWith("list.txt", "eggs".getBytes(StandardCharsets.UTF_8));
        View row = ((ViewGroup) details.findViewById(R.id.attachment_bar_list)).getChildAt(0);
        View decor = details.getWindow().getDecorView();
        // The attachment row spans the full window width.
        assertEquals(decor.getWidth(), row.getWidth());
        // Touching the rich-text editor shows its toolbar, whose first buttons assertShown checks.
        Phone.touch(details, details.findViewById(R.id.rteditor));
        assertShown(details, "target/attachment-row.png", R.id.attachment_overflow, R.id.attachments_download_all, R.id.action_bold,
                R.id.action_italic, R.id.action_underline, R.id.action_font_family, R.id.action_font_size, R.id.action_highlight);
        // A finger swipes the toolbar's row to its end, stopping before it lifts (no fling).
        int[] at = new int[2];
        details.findViewById(R.id.action_bold).getLocationInWindow(at);
        // 24 px below the bold button's top, inside the toolbar row.
        int y = at[1] + 24;
        // Three swipes, each from 10 px left of the right edge to x = 10, e.g. on a 360-px window
        // moves at 330, 310 … 30, then 10.
        for (int swipe = 0; swipe < 3; swipe++) {
            long now = SystemClock.uptimeMillis();
            decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, decor.getWidth() - 10, y, 0));
            for (int x = decor.getWidth() - 30; x > 10; x -= 20) {
                // now += 100 both spaces the moves 100 ms apart and gives each a later event time.
                decor.dispatchTouchEvent(MotionEvent.obtain(now, now += 100, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            // Holding at x = 10 for 500 ms before lifting leaves almost no speed for a fling.
            decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_MOVE, 10, y, 0));
            decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 10, y, 0));
            Phone.settle();
        }
        // Buttons at the far end of the toolbar must now be on screen.
        assertShown(details, "target/editor-toolbar.png", R.id.action_justified, R.id.action_left_indent, R.id.action_right_indent,
                R.id.action_hyperlink, R.id.action_search, R.id.action_camera);
        // Search replaces the toolbar with its own previous, next and overflow controls.
        Phone.touch(details, details.findViewById(R.id.action_search));
        assertShown(details, "target/editor-search.png", R.id.search_previous, R.id.search_next, R.id.overflow_menu);
    }

    @Test
    public void photoAccessWithoutTheCameraOffersFilesAlone() throws Exception {
        // With photo access but no camera, the chooser must offer only "from file".
        GDAndroid.getInstance().settings().getJSONObject("policy").put("photoAccess", "photoAccess");
        Activity details = Phone.newNote(mailbox.notesScreen());
        shadowOf(details).clickMenuItem(R.id.add_attachment);
        Phone.settle();
        // Exactly one item in the chooser: attach from file.
        assertEquals(List.of(details.getString(R.string.tasksnotesui_attach_from_file)),
                List.of(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getItems()));
    }

    @Test
    public void blockedFileIsRefusedByName() throws Exception {
        // With a blacklist of "exe", a picked setup.exe must be refused.
        GDAndroid.getInstance().settings().getJSONObject("policy").put("receiveAttachmentFileExtensionOptions", "blacklist")
                .put("receiveAttachmentFileExtensions", "exe");
        Activity details = noteWith("setup.exe", "MZ".getBytes(StandardCharsets.US_ASCII));
        // The refusal names the file, and no row is added.
        String refusal = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(refusal, refusal.contains("setup.exe"));
        assertEquals(0, ((ViewGroup) details.findViewById(R.id.attachment_bar_list)).getChildCount());
    }

    @Test
    public void documentOpensInTheDocumentViewer() throws Exception {
        // A .pdf attachment must open in the document viewer activity, checked by class name.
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

    /** The mailbox as another Exchange client sees it. */
    private ExchangeService exchange() throws Exception {
        // Uses the same mailbox and password as the app, so it sees the same Notes folder.
        ExchangeService service = new ExchangeService(ExchangeVersion.Exchange2010_SP2);
        service.setUrl(new URI(mailbox.server().url()));
        service.setCredentials(new WebCredentials("kim", Mailbox.PASSWORD, "CORP"));
        return service;
    }

    /** A note made on the server by another client, with its HTML body. */
    private EmailMessage serverNote(String subject, String html) throws Exception {
        EmailMessage note = new EmailMessage(exchange());
        // IPM.StickyNote makes the message a note that the app syncs as one.
        note.setItemClass("IPM.StickyNote");
        note.setSubject(subject);
        // An HTML body, as the inline-image test needs for its cid reference.
        note.setBody(new MessageBody(BodyType.HTML, html));
        note.save(new FolderId(WellKnownFolderName.Notes));
        return note;
    }

    /** A note "Milk" made on the server by another client, with the file list.txt ("eggs") attached. */
    private EmailMessage serverNoteWithList() throws Exception {
        // The note is saved first, and the attachment added afterwards is sent by update.
        EmailMessage note = serverNote("Milk", "<p>Buy milk</p>");
        note.getAttachments().addFileAttachment("list.txt", "eggs".getBytes(StandardCharsets.UTF_8));
        note.update(ConflictResolutionMode.AlwaysOverwrite);
        return note;
    }

    /** Signs in, syncs, and taps the note's card on the notes screen; returns its details screen. */
    private Activity syncedAndOpened(String subject) throws Exception {
        Activity screen = mailbox.notesScreen();
        // An empty Bundle starts a sync, which has to bring the server note into the list before
        // its card is tapped.
        Phone.sync(new Bundle());
        return Phone.tapCard(screen, subject);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void serverAttachmentIsDownloadedWhenTapped() throws Exception {
        serverNoteWithList();
        Activity details = syncedAndOpened("Milk");
        View row = attachmentList(details).getChildAt(0);
        assertEquals("list.txt", text(row, R.id.attachment_name));
        // "eggs" is 4 bytes.
        assertEquals("4 bytes", text(row, R.id.attachment_size));
        // A synced attachment starts with no content on the phone, so its row asks to be tapped.
        assertEquals(details.getString(R.string.tasksnotesui_attachment_tap_to_download), text(row, R.id.attachment_state));

        synchronized (mailbox.server()) {
            // While the server holds the content back, the row shows the download going on.
            row.performClick();
            Phone.settle();
            // The row must show that the download has started, with its progress view visible.
            assertEquals(details.getString(R.string.tasksnotesui_attachment_downloading), text(row, R.id.attachment_state));
            assertEquals(View.VISIBLE, row.findViewById(R.id.attachment_progress_new).getVisibility());
        }
        // awaitState runs after the server lock is released.
        awaitState(details, row, R.string.tasksnotesui_attachment_downlaoded);
        String location = ((app.attachments.subscription.AttachmentState) row.getTag()).entity.downloadLocation;
        // The stored copy must hold the server's content.
        assertEquals("eggs", new String(ServiceLocator.get(FileStorage.class).readBytes(Uri.parse(location)), StandardCharsets.UTF_8));
    }

    /** Taps the row and waits until it shows the attachment downloaded. */
    private static void download(Activity details, View row) {
        row.performClick();
        awaitState(details, row, R.string.tasksnotesui_attachment_downlaoded);
    }

    /** Waits until the row's state reads this string. */
    private static void awaitState(Activity details, View row, int state) {
        // Up to 10 settles, stopping early once the row shows the state; the assert then reports
        // the text last shown.
        for (int i = 0; i < 10 && !text(row, R.id.attachment_state).equals(details.getString(state)); i++) {
            Phone.settle();
        }
        assertEquals(details.getString(state), text(row, R.id.attachment_state));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void removeDownloadsStopsTheDownloadAndKeepsTheAttachment() throws Exception {
        // A note with two attachments, one with each content.
        EmailMessage note = serverNote("Invoices", "<p>March</p>");
        note.getAttachments().addFileAttachment("invoice-1.txt", "one".getBytes(StandardCharsets.UTF_8));
        note.getAttachments().addFileAttachment("invoice-2.txt", "two".getBytes(StandardCharsets.UTF_8));
        note.update(ConflictResolutionMode.AlwaysOverwrite);
        Activity details = syncedAndOpened("Invoices");
        ViewGroup rows = attachmentList(details);
        // Phone.find returns the name text; two steps up reach the row. Downloading invoice-1
        // first leaves only invoice-2 for Download all to fetch.
        download(details, (View) Phone.find(rows, "invoice-1.txt").getParent().getParent());
        View second = (View) Phone.find(rows, "invoice-2.txt").getParent().getParent();
        synchronized (mailbox.server()) {
            // While the server holds invoice-2.txt back, Download all and then Remove downloads are tapped.
            Phone.touch(details, details.findViewById(R.id.attachments_download_all));
            assertEquals(details.getString(R.string.tasksnotesui_attachment_downloading), text(second, R.id.attachment_state));
            // Remove downloads is tapped while invoice-2 is still held by the server.
            Phone.touch(details, details.findViewById(R.id.attachments_cancel_all));
        }
        Phone.settle();
        // The stopped download leaves invoice-2 asking to be tapped again.
        assertEquals(details.getString(R.string.tasksnotesui_attachment_tap_to_download), text(second, R.id.attachment_state));
        Phone.sync(new Bundle());
        // Both attachments stay on the server, and the app's rows are not flagged deleted.
        assertEquals(List.of("invoice-1.txt=one", "invoice-2.txt=two", "row invoice-1.txt", "row invoice-2.txt"),
                serverAndRows(serverNoteWithAttachments("Invoices")));
        // A later tap must still download invoice-2.
        download(details, second);
    }

    @Test
    public void serverAttachmentIsNotDownloadedWhenThePolicyForbidsReceiving() throws Exception {
        serverNoteWithList();
        Activity details = syncedAndOpened("Milk");
        ViewGroup rows = attachmentList(details);
        // The policy changes after the list is open, so the refusal must happen at tap time.
        GDAndroid.getInstance().settings().getJSONObject("policy").put("allowReceiveAttachments", false);
        View row = rows.getChildAt(0);
        row.performClick();
        awaitState(details, row, R.string.tasksnotesui_attachment_download_error);
        // A refused download stores nothing, so downloadLocation stays null.
        assertEquals(null, ((app.attachments.subscription.AttachmentState) row.getTag()).entity.downloadLocation);
    }

    /** Deletes the attachment of this row through its menu's delete item, and confirms. */
    private static void delete(View row) {
        row.findViewById(R.id.attachment_overflow).performClick();
        Phone.settle();
        ListView menu = Phone.first(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        // Finds the delete item by its title, not by its position in the menu.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if ("Delete attachment".equals(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString())) {
                menu.performItemClick(null, i, 0);
            }
        }
        Phone.settle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
    }

    @Test
    public void serverAttachmentDeletedFromTheNoteLeavesTheServer() throws Exception {
        EmailMessage note = serverNoteWithList();
        ViewGroup rows = attachmentList(syncedAndOpened("Milk"));
        delete(rows.getChildAt(0));
        // The row goes at once; the sync below must then remove the attachment from the server
        // note.
        assertEquals(0, rows.getChildCount());

        Phone.sync(new Bundle());
        EmailMessage onServer = EmailMessage.bind(exchange(), note.getId(), new PropertySet(ItemSchema.Attachments));
        assertEquals(0, onServer.getAttachments().getCount());
    }

    @Test
    public void inlineImageIsDownloadedAndShownInTheBody() throws Exception {
        // Eight bytes that must come back unchanged through the body's cid request.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
        EmailMessage note = serverNote("Photo", "<p>Look</p><img src=\"cid:pic1\">");
        FileAttachment picture = note.getAttachments().addFileAttachment("pic.png", png);
        // Marked inline with content id pic1, which the body's cid:pic1 refers to.
        picture.setIsInline(true);
        picture.setContentId("pic1");
        note.update(ConflictResolutionMode.AlwaysOverwrite);
        Activity details = syncedAndOpened("Photo");
        // A fixed five settles before the body is read.
        for (int i = 0; i < 5; i++) {
            Phone.settle();
        }
        WebView body = details.findViewById(R.id.rteditor);
        // Asks the editor's WebViewClient for the cid URL as the WebView would; a null response
        // means nothing was served.
        WebResourceResponse shown = shadowOf(body).getWebViewClient().shouldInterceptRequest(body, "cid:pic1");
        assertTrue(shown != null);
        // ISO-8859-1 maps each byte to one character, so the strings compare the exact bytes,
        // including values of 0x80 and above.
        assertEquals(new String(png, StandardCharsets.ISO_8859_1), new String(shown.getData().readAllBytes(), StandardCharsets.ISO_8859_1));
    }

    @Test
    public void htmlAttachmentGoesToTheBrowserApp() throws Exception {
        // A browser app in the container offers the transfer-file service.
        otherApp.serve("com.solmetro.gdgma.stand-in", "com.solmetro.gdservice.transfer-file");
        // A browser app and an HTML file; tapping the row must hand the file to that app.
        Activity details = noteWith("page.html", "<p>Hello</p>".getBytes(StandardCharsets.UTF_8));
        ((ViewGroup) details.findViewById(R.id.attachment_bar_list)).getChildAt(0).performClick();
        Phone.settle();
        // The request's method must be transferFile, and its first attachment must hold the page's
        // content.
        assertEquals("transferFile", otherApp.received.get(0).method);
        try (com.solmetro.gd.file.FileInputStream in = new com.solmetro.gd.file.FileInputStream(otherApp.received.get(0).attachments[0])) {
            assertEquals("<p>Hello</p>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void syncWhileASavedNoteIsOpenUploadsItsAttachmentsAndTheListFollows() throws Exception {
        // A saved note with two files, reopened with its list showing.
        Activity details = savedNoteWith("Trip", "receipt.png", "notes.txt");
        ViewGroup rows = details.findViewById(R.id.attachment_bar_list);
        Phone.sync(new Bundle());
        // After the sync, both files are on the server and both app rows are present, none flagged
        // deleted.
        assertEquals(List.of("notes.txt=notes.txt", "receipt.png=receipt.png", "row notes.txt", "row receipt.png"),
                serverAndRows(serverNoteWithAttachments("Trip")));

        // Attaching after the sync must add a third row to the open list.
        attach(details, "map.pdf");
        assertTrue(Phone.texts(details).toString(), Phone.texts(details).contains("map.pdf"));
        assertEquals(3, rows.getChildCount());
    }

    @Test
    public void attachmentDeletedFromASavedNoteBeforeItsSyncStaysOffTheServer() throws Exception {
        // Three files, so the check can show that only notes.txt is dropped.
        ViewGroup rows = savedNoteWith("Trip", "receipt.png", "page.html", "notes.txt").findViewById(R.id.attachment_bar_list);
        View row = Phone.find(rows, "notes.txt");
        // Climbs from the name text to the list's direct child, the row that carries the tag.
        while (row.getParent() != rows) {
            row = (View) row.getParent();
        }
        Uri stored = Uri.parse(((app.attachments.subscription.AttachmentState) row.getTag()).entity.downloadLocation);
        delete(row);
        Phone.sync(new Bundle());
        // notes.txt is neither on the server nor among the app's rows, while the other two are
        // uploaded.
        assertEquals(List.of("page.html=page.html", "receipt.png=receipt.png", "row page.html", "row receipt.png"),
                serverAndRows(serverNoteWithAttachments("Trip")));
        // Its stored copy is removed as well.
        assertFalse(ServiceLocator.get(FileStorage.class).exists2(stored));
    }

    @Test
    public void attachmentAddedToASavedNoteGoesWhenTheEditIsDiscarded() throws Exception {
        Activity details = savedNoteWith("Trip", "receipt.png");
        attach(details, "map.pdf");
        // Back on an edited note asks whether to discard, and the positive button discards.
        details.onBackPressed();
        Phone.settle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
        Phone.sync(new Bundle());
        // The discarded map.pdf keeps a row flagged deleted and never reaches the server;
        // receipt.png stays.
        assertEquals(List.of("receipt.png=receipt.png", "row map.pdf deleted", "row receipt.png"), serverAndRows(serverNoteWithAttachments("Trip")));
    }

    /** How the art at the view's middle stands out from what is behind it: the pixel this far from the view's top left corner. */
    private static double art(Bitmap shot, View view, int dx, int dy) {
        // Offsets are from the view's top-left corner; a negative offset samples outside it, e.g.
        // (-4, 24) is 4 px left of its left edge.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return NotesScreenJobsTest.contrast(shot.getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2), shot.getPixel(at[0] + dx, at[1] + dy));
    }

    /** Asserts that each text the window shows reads: a contrast of at least 4.5, or 3 for large text (24 dp). */
    private static void assertTextsRead(Bitmap shot, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Checks only text views that are shown, have text and lie wholly inside the screenshot,
        // so no pixel is read outside the bitmap.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= shot.getWidth() && at[1] + view.getHeight() <= shot.getHeight()) {
            int[] fillAndInk = NotesScreenJobsTest.fillAndInk(shot, view);
            // Text of at least 24 dp counts as large, e.g. 24 px at mdpi's density of 1, and needs
            // a ratio of 3 instead of 4.5.
            double least = ((TextView) view).getTextSize() >= 24 * view.getResources().getDisplayMetrics().density ? 3 : 4.5;
            // On failure, the message gives the text with its ink and fill colours in hex.
            assertTrue(((TextView) view).getText() + ": " + Integer.toHexString(fillAndInk[1]) + " on " + Integer.toHexString(fillAndInk[0]),
                    NotesScreenJobsTest.contrast(fillAndInk[0], fillAndInk[1]) >= least);
        }
        // Recurses through every child of a view group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            assertTextsRead(shot, ((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Goes from the notes screen through the category editor, the launch pad, Settings, a new note with a
     * picture attached and the picture; checks that each text reads (in Light, Settings' list) and that the
     * viewer's up arrow stands out. Returns how each icon and button art stands out from what is behind it
     * (a tile for a button).
     */
    private static Map<String, Double> themedScreens(Activity notes, boolean dark) throws Exception {
        // Prefix for each screenshot's file path, so Light and Dark shots are kept apart.
        String theme = dark ? "target/dark-" : "target/light-";
        Map<String, Double> arts = new HashMap<>();
        Bitmap shot = Phone.screenshot(notes, theme + "notes.png");
        View button = notes.findViewById(R.id.launchpadButton);
        // The launch pad button is compared with a point 8 px in from its right edge at half its
        // height.
        arts.put("floating launch pad button", art(shot, button, button.getWidth() - 8, button.getHeight() / 2));

        shadowOf(notes).clickMenuItem(R.id.categories);
        Phone.settle();
        FragmentActivity list = (FragmentActivity) Phone.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Phone.choose(list, "Add category");
        Phone.settle();
        // The category editor is a dialog fragment found by its tag.
        Dialog editor = ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("CATEGORY_EDIT_DIALOG_TAG")).getDialog();
        shot = Phone.screenshot(editor.getWindow().getDecorView(), theme + "category-editor.png");
        // Each editor icon is compared with a point 4 px left of it and 24 px down.
        for (int id : new int[] {R.id.mcl_image_cancel, R.id.mcl_image_done, R.id.mcl_edit_clear}) {
            arts.put("category editor " + list.getResources().getResourceEntryName(id), art(shot, editor.findViewById(id), -4, 24));
        }
        // Text in the editor is checked only in Dark.
        if (dark) {
            assertTextsRead(shot, editor.getWindow().getDecorView());
        }
        // Each theme adds a category of its own name, and then finds it in the list by that name.
        String category = dark ? "Trips" : "Travel";
        ((TextView) editor.findViewById(R.id.mcl_name)).setText(category);
        Phone.touch(list, editor.findViewById(R.id.mcl_image_done));
        View name = Phone.find(list.findViewById(android.R.id.list), category);
        int[] at = new int[2];
        name.getLocationInWindow(at);
        // Touching the category's name reopens the editor, now with a delete icon.
        Phone.touch(name.getRootView(), at[0] + name.getWidth() / 2f, at[1] + name.getHeight() / 2f);
        Phone.settle();
        editor = ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("CATEGORY_EDIT_DIALOG_TAG")).getDialog();
        shot = Phone.screenshot(editor.getWindow().getDecorView(), theme + "category-editor-edit.png");
        arts.put("category editor delete", art(shot, editor.findViewById(R.id.mcl_image_delete), -4, 24));
        if (dark) {
            assertTextsRead(shot, editor.getWindow().getDecorView());
        }
        // Home closes the category list and returns to notes.
        shadowOf(list).clickMenuItem(android.R.id.home);
        Phone.settle();

        Activity pad = Phone.tap(notes, R.id.launchpadButton);
        shot = Phone.screenshot(pad, theme + "launch-pad.png");
        arts.put("launch pad button", art(shot, pad.findViewById(R.id.launchpadButton), 8, 22));
        arts.put("launch pad security badge", art(shot, pad.findViewById(R.id.bisBadgeIV), 12, -4));
        arts.put("launch pad app", art(shot, pad.findViewById(R.id.appImage), 28, 12));
        if (dark) {
            assertTextsRead(shot, pad.getWindow().getDecorView());
        }
        // Settings, its list shown from start to end.
        FragmentActivity settings = (FragmentActivity) Phone.tap(pad, R.id.launchpad_tab_settings);
        RecyclerView entries = SettingsTest.shown(settings).getListView();
        for (int end = 0; end < 2; end++) {
            // end 0 scrolls to position 0 and end 1 to the last position, e.g. 12 entries gives 0
            // and then 11.
            entries.scrollToPosition(end * (entries.getAdapter().getItemCount() - 1));
            Phone.settle();
            // In Light only the settings list is checked; in Dark the whole window is.
            assertTextsRead(Phone.screenshot(settings, theme + "settings-" + end + ".png"), dark ? settings.getWindow().getDecorView() : entries);
        }
        // Two backs leave Settings and the launch pad and return to the notes screen.
        settings.onBackPressed();
        Phone.settle();
        pad.onBackPressed();
        Phone.settle();

        Activity details = Phone.newNote(notes);
        ((TextView) details.findViewById(R.id.note_detail_subject)).setText("Receipt");
        chooseSource(details, 0);
        // The same 120 by 80 red PNG as the image viewer test, attached to a new note.
        Bitmap receipt = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        receipt.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        receipt.compress(Bitmap.CompressFormat.PNG, 100, png);
        pick(details, "receipt.png", png.toByteArray());
        View body = details.findViewById(R.id.rteditor);
        Phone.touch(details, body);
        ((PageWebView) Shadow.extract(body)).type("Milk");
        ViewGroup row = (ViewGroup) attachmentList(details).getChildAt(0);
        shot = Phone.screenshot(details, theme + "note.png");
        // The toolbar's first ImageButton is taken as the note's cancel button.
        View cancel = Phone.first(details.findViewById(R.id.toolbar), ImageButton.class);
        arts.put("note cancel", art(shot, cancel, 8, cancel.getHeight() / 2));
        arts.put("attachment menu", art(shot, row.findViewById(R.id.attachment_overflow), 4, 20));
        arts.put("attachment file type", art(shot, row.findViewById(R.id.attachment_image), -4, 20));
        View downloadAll = details.findViewById(R.id.attachments_download_all);
        arts.put("download all", art(shot, downloadAll, downloadAll.getWidth() + 4, downloadAll.getHeight() / 2));
        if (dark) {
            assertTextsRead(shot, details.getWindow().getDecorView());
            NotesScreenJobsTest.assertReadable(NotesScreenJobsTest.fillAndInk(shot, body));
        }
        // The editor toolbar's buttons, its row shown from start to end.
        ViewGroup buttons = (ViewGroup) details.findViewById(R.id.action_bold).getParent();
        // Scrolls the toolbar's row in 300-px steps up to its full width, taking a shot at each
        // step.
        for (int scroll = 0; scroll < buttons.getWidth(); scroll += 300) {
            ((View) buttons.getParent()).scrollTo(scroll, 0);
            shot = Phone.screenshot(details, theme + "toolbar-" + scroll + ".png");
            for (int i = 0; i < buttons.getChildCount(); i++) {
                View tile = buttons.getChildAt(i);
                tile.getLocationInWindow(at);
                // Only image buttons lying wholly inside the shot across are measured; putIfAbsent
                // keeps the first such measure of each button.
                if (tile instanceof ImageButton && at[0] >= 0 && at[0] + tile.getWidth() <= shot.getWidth()) {
                    arts.putIfAbsent(tile.getResources().getResourceEntryName(tile.getId()), art(shot, tile, 8, 24));
                }
            }
        }
        Phone.touch(details, details.findViewById(R.id.action_search));
        shot = Phone.screenshot(details, theme + "toolbar-search.png");
        for (int id : new int[] {R.id.search_previous, R.id.search_next, R.id.overflow_menu}) {
            arts.put(details.getResources().getResourceEntryName(id), art(shot, details.findViewById(id), 8, 24));
        }

        // Tapping the attachment's file-type image opens the picture viewer.
        Activity viewer = Phone.touch(details, row.findViewById(R.id.attachment_image));
        shot = Phone.screenshot(viewer, theme + "image-viewer.png");
        arts.put("image viewer up", art(shot, Phone.first(viewer.findViewById(R.id.title_bar), ImageButton.class), 8, 28));
        // The viewer's up arrow needs a contrast of at least 3 in both themes.
        assertTrue("image viewer up: " + arts.get("image viewer up"), arts.get("image viewer up") >= 3);
        if (dark) {
            assertTextsRead(shot, viewer.getWindow().getDecorView());
            // Dark around the picture: white would read on it.
            int around = shot.getPixel(10, shot.getHeight() - 10);
            assertTrue(Integer.toHexString(around), NotesScreenJobsTest.contrast(around, Color.WHITE) >= 4.5);
        }
        return arts;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-mdpi", shadows = PageWebView.class)
    public void darkThemeReadsAndItsArtStandsOutAsInLight() throws Exception {
        // A user who has seen the launcher's first-run hint, so that it covers none of the screenshots.
        CoachMarkStore.seenCoachMarks = new HashSet<>(List.of(1));
        // The Light measures become the lower bounds for Dark.
        Map<String, Double> light = themedScreens(mailbox.notesScreen(), false);
        // Settings, Theme: Dark, as the settings screen stores it; then the app opened again.
        Phone.shutDown();
        new ThemeManager().onThemeSelected(ThemeManager.ThemeMode.DARK, RuntimeEnvironment.getApplication());
        // Phone.start opens the app again, now with the stored Dark theme.
        Map<String, Double> dark = themedScreens(Phone.start(), true);
        for (Map.Entry<String, Double> art : light.entrySet()) {
            // A key that Dark never measured counts as 0, so it fails unless Light was also 0.
            assertTrue(art.getKey() + ": " + dark.get(art.getKey()) + " in Dark, " + art.getValue() + " in Light",
                    dark.getOrDefault(art.getKey(), 0.0) >= art.getValue());
        }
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
            // One row with name and size, whatever projection or selection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            // File.length() gives 0 for a missing file, so the size is 0 and no error is raised
            // here.
            cursor.addRow(new Object[] {uri.getLastPathSegment(), file(uri).length()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The MIME type comes from the extension, e.g. receipt.png gives image/png.
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Read-only, and throws FileNotFoundException when the picker file was never written.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update change 0 rows.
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
}
