/*
 * Each test gets a fresh SyncRig from start, which starts the EwsStandInServer and signs the app
 * in; stop shuts that server down. A test seeds notes, categories or attachments either in the
 * app, through the content provider and ServiceLocator services, or on the server, through the
 * rig's EWS client. It then runs Phone.sync once or twice and checks both sides. Tests that sync
 * twice use the first sync to reach a common starting state before making the change under test.
 */
package app.core.sync.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.attachment.db.AttachmentTable;
import app.attachment.progress.DownloadProgress;
import app.attachment3.AttachmentDownloader;
import app.attachment3.AttachmentInfo;
import app.attachment.db.filter.AttachmentsByParentServerIdFilter;
import app.exchange.service.EwsTestRunner;
import app.gcs2.ServiceLocator;
import app.io.FileStorage;

import com.garrobex.attachment.AttachmentEntity;
import com.garrobex.gd.notes.Phone;
import com.garrobex.ui.account.AccountSettingsActivity;
import com.solmetro.gd.GDAndroid;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.misc.UserConfigurationProperties;
import microsoft.exchange.webservices.data.core.enumeration.property.BodyType;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.enumeration.service.ConflictResolutionMode;
import microsoft.exchange.webservices.data.core.service.folder.Folder;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.misc.UserConfiguration;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.property.complex.MessageBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The notes app's sync with the stand-in Exchange server, one job a test. */
@RunWith(EwsTestRunner.class)
public class NotesSyncTest {
    /**
     * The mailbox's well-known Notes folder; serverNote puts most server notes here, and the Work
     * folder is created under it.
     */
    private static final FolderId NOTES = new FolderId(WellKnownFolderName.Notes);
    private SyncRig rig;

    @Before
    public void start() throws Exception {
        rig = new SyncRig();
    }

    @After
    public void stop() {
        rig.stop();
    }

    @Test
    public void notesGoUpAndComeDown() throws Exception {
        // One note exists only in the app and one only on the server, so a single sync must carry
        // each one across; a count of exactly 1 also rules out a doubled upload.
        rig.putNote("Milk", "Buy milk");
        rig.serverNote(NOTES, "Bread", "Buy bread");
        Phone.sync(new Bundle());
        assertEquals(1, rig.serverFind("Milk").size());
        assertTrue(rig.appHas("Bread"));
    }

    @Test
    public void syncJobIsScheduledAndSyncReportsItsEnd() throws Exception {
        JobScheduler jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        // The job is already pending after sign-in, before any sync. getPendingJob returns null
        // for an unknown id, which would fail here with a NullPointerException.
        assertEquals("com.garrobex.service.SyncJob", jobs.getPendingJob(18).getService().getClassName());
        List<Integer> states = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getIntExtra("com.solmetro.sync.connection.SyncState", -1));
            }
        }, new IntentFilter("com.solmetro.sync.connection.PullSyncing"));
        Phone.sync(new Bundle());
        // Only the last state is checked: the sync must end by broadcasting state 1, the same
        // state the credentials test reads errors from.
        assertEquals(Integer.valueOf(1), states.get(states.size() - 1));
    }

    @Test
    public void aRejectedPasswordEndsTheSyncWithTheCredentialsErrorAndOffersSignIn() throws Exception {
        List<Integer> errors = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Errors are read only from state-1 broadcasts, so the list gets one entry for
                // each such broadcast.
                if (intent.getIntExtra("com.solmetro.sync.connection.SyncState", -1) == 1) {
                    errors.add(intent.getIntExtra("com.solmetro.sync.connection.CredentialsError", -1));
                }
            }
        }, new IntentFilter("com.solmetro.sync.connection.PullSyncing"));
        Phone.sync(new Bundle());
        // Re-adding the address with another password makes the password the app stored at sign-in
        // wrong for the second sync.
        rig.server.addMailbox("kim@example.com", "changed");
        Phone.sync(new Bundle());
        // The first sync reports error 0 and the second reports 401; any other number of state-1
        // broadcasts also fails here.
        assertEquals(List.of(0, 401), errors);
        Activity notes = rig.notesScreen;
        List<String> shown = Phone.texts(notes);
        assertTrue(shown.toString(), shown.contains(notes.getString(com.garrobex.tasksnotes.ui.R.string.tasksnotesui_snack_bar_sync_failed_unauthorized)));
        // Taps the snackbar's sign-in action, found by its text on the notes screen.
        Phone.find(notes.getWindow().getDecorView(),
                notes.getString(com.garrobex.tasksnotes.ui.R.string.tasksnotesui_signin_action_button_snackbar)).performClick();
        Phone.settle();
        // The activity the tap started, after Phone.follow, must be the account settings screen.
        assertTrue(Phone.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) instanceof AccountSettingsActivity);
    }

    @Test
    public void localChangesAndDeletesGoUp() throws Exception {
        Uri milk = rig.putNote("Milk", "Buy milk");
        Uri bread = rig.putNote("Bread", "Buy bread");
        // The first sync puts both notes on the server, so the later edit and delete change notes
        // that are already synced rather than new ones.
        Phone.sync(new Bundle());
        ContentValues values = new ContentValues();
        values.put("subject", "Milk and eggs");
        rig.resolver().update(milk, values, null, null);
        rig.resolver().delete(bread, null, null);
        // Both the rename and the delete must reach the server: the new subject exactly once, and
        // Bread no longer present.
        Phone.sync(new Bundle());
        assertEquals(1, rig.serverFind("Milk and eggs").size());
        assertEquals(0, rig.serverFind("Bread").size());
    }

    @Test
    public void serverChangesDeletesAndGoneFoldersComeDown() throws Exception {
        EmailMessage bread = rig.serverNote(NOTES, "Bread", "Buy bread");
        Folder work = new Folder(rig.mailbox);
        work.setDisplayName("Work");
        // The sticky-note folder class makes Work a notes folder, so its Plan note comes down
        // along with the Notes folder's items.
        work.setFolderClass("IPF.StickyNote");
        work.save(NOTES);
        rig.serverNote(work.getId(), "Plan", "Release plan");
        Phone.sync(new Bundle());
        assertTrue(rig.appHas("Plan"));
        bread.setSubject("Rye bread");
        bread.update(ConflictResolutionMode.AlwaysOverwrite);
        // The folder is removed inside the server, not through EWS, while Bread is changed through
        // EWS; the second sync must pick up both.
        rig.server.removeFolder("kim@example.com", work.getId().getUniqueId());
        Phone.sync(new Bundle());
        assertTrue(rig.appHas("Rye bread"));
        // appHas counts only rows with deleted = 0, so a note that is marked deleted counts as
        // gone.
        assertFalse(rig.appHas("Plan"));
    }

    @Test
    public void categoriesSyncBothWays() throws Exception {
        UserConfiguration list = UserConfiguration.bind(rig.mailbox, "CategoryList", WellKnownFolderName.Calendar,
                UserConfigurationProperties.XmlData);
        // The server's list holds only Blue and the app holds only Red, so each side has a
        // category the other lacks.
        list.setXmlData(("<?xml version=\"1.0\"?><categories default=\"\" lastSavedSession=\"0\" lastSavedTime=\"2026-12-16T08:00:00.000\""
                + " xmlns=\"CategoryList.xsd\"><category name=\"Blue\" color=\"7\" keyboardShortcut=\"0\""
                + " guid=\"{11111111-2222-3333-4444-555555555555}\"/></categories>").getBytes(StandardCharsets.UTF_8));
        list.update();
        ContentValues red = new ContentValues();
        red.put("name", "Red");
        red.put("color", 0);
        Uri mcl = Uri.parse("content://" + SyncRig.AUTHORITY + "/mcl");
        rig.resolver().insert(mcl, red);
        Bundle extras = new Bundle();
        // Both category tests pass this extra to Phone.sync; the note tests pass an empty Bundle.
        extras.putBoolean("com.solmetro.sync.extras.syncCategories", true);
        Phone.sync(extras);
        String server = new String(UserConfiguration.bind(rig.mailbox, "CategoryList", WellKnownFolderName.Calendar,
                UserConfigurationProperties.XmlData).getXmlData(), StandardCharsets.UTF_8);
        // Red must now appear in the server's XML, and Blue must exist locally exactly once.
        assertTrue(server, server.contains("name=\"Red\""));
        try (Cursor cursor = rig.resolver().query(mcl, new String[]{"name"}, "name = ?", new String[]{"Blue"}, null)) {
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void localCategoriesSurviveAnUnreadableServerList() throws Exception {
        Uri mcl = Uri.parse("content://" + SyncRig.AUTHORITY + "/mcl");
        ContentValues red = new ContentValues();
        red.put("name", "Red");
        red.put("color", 0);
        rig.resolver().insert(mcl, red);
        Bundle extras = new Bundle();
        extras.putBoolean("com.solmetro.sync.extras.syncCategories", true);
        // This sync runs before the server list is broken, so Red is already a synced category
        // when the second sync meets the bad list.
        Phone.sync(extras);
        UserConfiguration list = UserConfiguration.bind(rig.mailbox, "CategoryList", WellKnownFolderName.Calendar,
                UserConfigurationProperties.XmlData);
        // The XML stops inside the category element, so the list cannot be parsed.
        list.setXmlData("<?xml version=\"1.0\"?><categories xmlns=\"CategoryList.xsd\"><category name=\"Red\"".getBytes(StandardCharsets.UTF_8));
        list.update();
        Phone.sync(extras);
        try (Cursor cursor = rig.resolver().query(mcl, new String[]{"name"}, "name = ?", new String[]{"Red"}, null)) {
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void anHtmlBodyWhoseFirstLineIsTheSubjectKeepsItsText() throws Exception {
        EmailMessage milk = rig.serverNote(NOTES, "Milk", "Buy milk");
        // Milk is both the subject and the first line of the HTML; the text after it, Buy eggs, is
        // what must be kept.
        milk.setBody(new MessageBody(BodyType.HTML, "<html><body>Milk<div>Buy eggs</div></body></html>"));
        milk.update(ConflictResolutionMode.AlwaysOverwrite);
        Phone.sync(new Bundle());
        try (Cursor cursor = rig.resolver().query(SyncRig.NOTES, new String[]{"body"}, "subject = ?", new String[]{"Milk"}, null)) {
            assertTrue(cursor.moveToFirst());
            // The body column holds the Uri of a file in FileStorage rather than the text, so the
            // file is read and decoded as UTF-8.
            String body = new String(ServiceLocator.get(FileStorage.class).readBytes(Uri.parse(cursor.getString(0))), StandardCharsets.UTF_8);
            assertTrue(body, body.contains("Buy eggs"));
        }
    }

    @Test
    public void localAttachmentsGoUp() throws Exception {
        Uri milk = rig.putNote("Milk", "Buy milk");
        AttachmentEntity attachment = new AttachmentEntity("ATTACHED_SERVER_ID1");
        attachment.name = "list.txt";
        attachment.downloadLocation = ServiceLocator.get(FileStorage.class)
                .saveAttachment("eggs".getBytes(StandardCharsets.UTF_8), "list.txt").toString();
        // The row id from the provider's insert Uri links the attachment to the Milk note.
        attachment.parentLocalId = ContentUris.parseId(milk);
        ServiceLocator.get(AttachmentTable.class).insert(attachment);
        // The attachment is both inserted into the table and handed to the downloader's
        // saveAttachment before the sync.
        ServiceLocator.get(AttachmentDownloader.class).saveAttachment(attachment);
        Phone.sync(new Bundle());
        Item note = rig.serverFind("Milk").get(0);
        note.load(new PropertySet(ItemSchema.Attachments));
        assertEquals("list.txt", note.getAttachments().getPropertyAtIndex(0).getName());
    }

    @Test
    public void serverAttachmentsAreListedAndDownloadedOnDemand() throws Exception {
        EmailMessage note = rig.serverNote(NOTES, "Milk", "Buy milk");
        note.getAttachments().addFileAttachment("list.txt", "eggs".getBytes(StandardCharsets.UTF_8));
        note.update(ConflictResolutionMode.AlwaysOverwrite);
        Phone.sync(new Bundle());
        AttachmentTable table = ServiceLocator.get(AttachmentTable.class);
        // After the sync, the attachment is listed in the table under the server id of its note.
        AttachmentEntity listed = table.query(new AttachmentsByParentServerIdFilter(note.getId().getUniqueId()), table.mapper).get(0);
        assertEquals("list.txt", listed.name);
        // The download starts only after the container policy is set to allow receiving
        // attachments.
        GDAndroid.getInstance().settings().getJSONObject("policy").put("allowReceiveAttachments", true);
        DownloadProgress saved = ServiceLocator.get(AttachmentDownloader.class).retryDownload(new AttachmentInfo(listed))
                .timeout(60, TimeUnit.SECONDS).blockingLast();
        assertEquals("eggs", new String(ServiceLocator.get(FileStorage.class).readBytes(saved.uri), StandardCharsets.UTF_8));
    }
}
