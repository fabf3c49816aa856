/*
 * Robolectric tests that fire the app's background entry points as an outside sender would:
 * service requests addressed through GDServiceClient to this app's own id, a container broadcast,
 * the analytics entitlement update, a search click, an attestation request and an MTD
 * sensor-polling intent. Each test triggers its entry point, calls Phone.settle() so queued work
 * runs, then checks the activity started, stored preferences or collected events. Static state
 * survives between tests in the same process, so a test that depends on it resets it first.
 */
package com.garrobex.gd.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.analytics.AppUtils;
import app.core.security.mtd.collection.SensorRegistry;
import app.exchange.service.EwsTestRunner;

import b.a.migration.MigrationPreferences;

import com.garrobex.analytics.analyticsengine.AnalyticsManager;
import com.garrobex.analytics.analyticsengine.BlackberryAnalyticsCommon;
import com.garrobex.analytics.analyticsengine.SIS.BISPreUnlockStorage.BISPreUnlockStorageManager;
import com.garrobex.attestation.impl.SafetyNetAttestationBuilder;
import com.garrobex.attestation.playServices.AttestationPlayServicesException;
import com.garrobex.gd.notes.ui.content.NotesMainActivity;
import com.garrobex.security.mtd.MTDBackgroundService;
import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.icc.GDServiceClient;
import com.solmetro.utils.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The jobs that run without a screen of their own, started by their triggers as the system or another app would. */
@RunWith(EwsTestRunner.class)
public class BackgroundJobsTest {

    /**
     * Tests that need the notes screen before they trigger anything get it through this rule's
     * notesScreen().
     */
    @Rule
    public final Mailbox mailbox = new Mailbox();

    @Test
    public void anotherAppsCreateNoteOpensNewNoteWithTitleAndBody() throws Exception {
        // Accepting the EULA first means the request arrives in an authorized app, unlike the test
        // below.
        Phone.tap(Phone.start(), R.id.eula_accept);
        Map<String, Object> params = new HashMap<>();
        params.put("title", "Groceries");
        params.put("description", "Milk and eggs");
        // A one-element category list, so the tags value checked below is exactly "Home".
        params.put("categories", new ArrayList<>(Arrays.asList("Home")));
        // The request is sent to this app's own id, so the app acts as both client and service.
        GDServiceClient.sendTo(GDAndroid.getInstance().getApplicationId(), "com.garrobex.gdservice.create-note",
                "1.0.0.0", "createNote", params, new String[0], null);
        // The service request is handled through queued work, so the started activity can only be
        // read after settling.
        Phone.settle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.garrobex.gd.notes.ui.details.NoteDetailsActivity", started.getComponent().getClassName());
        assertEquals(Intent.ACTION_INSERT, started.getAction());
        // The app maps the request keys title, description and categories to subject, body and
        // tags in the note's ContentValues.
        ContentValues note = started.getParcelableExtra("com.garrobex.note.extra.VALUES");
        assertEquals("Groceries", note.getAsString("subject"));
        assertEquals("Milk and eggs", note.getAsString("body"));
        assertEquals("Home", note.getAsString("tags"));
    }

    @Test
    public void requestArrivingBeforeAuthorizationIsHandledAfterIt() throws Exception {
        // Precondition: with no EULA tap the app is unauthorized, so the request below must be
        // kept and delivered later for the assertions to pass.
        assertFalse(GDAndroid.getInstance().authorized);
        Map<String, Object> params = new HashMap<>();
        params.put("title", "Early");
        GDServiceClient.sendTo(GDAndroid.getInstance().getApplicationId(), "com.garrobex.gdservice.create-note",
                "1.0.0.0", "createNote", params, new String[0], null);
        Phone.settle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.garrobex.gd.notes.ui.details.NoteDetailsActivity", started.getComponent().getClassName());
        ContentValues note = started.getParcelableExtra("com.garrobex.note.extra.VALUES");
        assertEquals("Early", note.getAsString("subject"));
    }

    @Test
    public void anotherAppsLaunchRequestOpensNotesScreen() throws Exception {
        Phone.tap(Phone.start(), R.id.eula_accept);
        Map<String, Object> params = new HashMap<>();
        params.put("location", "LaunchNotes");
        // The id returned here must come back as an extra on the launched screen, which ties that
        // screen to this request.
        String requestId = GDServiceClient.sendTo(GDAndroid.getInstance().getApplicationId(), "com.solmetro.gdservice.launch",
                "1.0.0.0", "launch", params, new String[0], null);
        Phone.settle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.garrobex.gd.notes.ui.content.NotesMainActivity", started.getComponent().getClassName());
        assertEquals(requestId, started.getStringExtra("com.garrobex.intent.constants.iccRequestId"));
    }

    @Test
    public void unsupportedVersionRequestLeavesNextStartOpen() throws Exception {
        mailbox.notesScreen();
        // Another app asks for the container's own service in a version this app does not offer.
        GDServiceClient.sendTo(GDAndroid.getInstance().getApplicationId(), "com.solmetro.gd.icc",
                "2.0.0.0", "FRONT_REQ", null, new String[0], null);
        // The request is handled by queued work, so it must finish before the next start is
        // checked.
        Phone.settle();
        // The user opens the app again: the notes screen shows and stays.
        Activity screen = Phone.start();
        // The message carries the activity so a failure shows which screen came up instead.
        assertTrue("the notes screen closed at once: " + screen, screen instanceof NotesMainActivity && !screen.isFinishing());
    }

    @Test
    public void containerMigrationCompletedMarksFollowMeMigrationDone() throws Exception {
        Phone.tap(Phone.start(), R.id.eula_accept);
        MigrationPreferences migration = new MigrationPreferences(Application.secureContext);
        // Precondition: nothing has yet marked the migration complete.
        assertFalse(migration.isMigrationCompleted());
        GDAndroid.getInstance().broadcast("com.solmetro.gd.CONTAINER_MIGRATION_COMPLETED");
        Phone.settle();
        // The test expects the broadcast only to schedule work, so jobs run between two settles,
        // the second letting their results land.
        Jobs.run();
        Phone.settle();
        assertTrue(migration.isMigrationCompleted());
        // The default of 0 means a positive value proves the timestamp was written.
        assertTrue(migration.getPreferences().getLong("ContainerMigrationCompletedTimestamp", 0) > 0);
    }

    @Test
    public void entitlementUpdateIsKeptInPreUnlockStorageForTheNextStart() throws Exception {
        // A new process, whose analytics have had no entitlement answer and hold what this start's
        // storage holds: Robolectric keeps the analytics statics of the tests before, whose answer
        // would leave this one nothing new to keep.
        AnalyticsManager.instance.geoEntitlementReceived = false;
        // A fresh manager loaded from current storage stands for this process's analytics, so the
        // entitlement answer below counts as new.
        AppUtils.storageManager = new BISPreUnlockStorageManager();
        AppUtils.storageManager.load();
        // The container sends the entitlement update as it authorizes.
        Phone.tap(Phone.start(), R.id.eula_accept);
        // A separate manager reads the persisted storage as a next start would.
        BISPreUnlockStorageManager nextStart = new BISPreUnlockStorageManager();
        // The write may lag the tap, so the test settles and reloads up to 50 times, stopping as
        // soon as the key appears.
        for (int i = 0; i < 50 && !nextStart.containsKey("BISEntitlementStatus"); i++) {
            Phone.settle();
            nextStart.load();
        }
        assertTrue(nextStart.containsKey("BISEntitlementStatus"));
        assertTrue(nextStart.containsKey("AnalyticsEntitlementStatus"));
    }

    @Test
    public void searchIsRecordedAsAnAnalyticsEventAndSubmitted() throws Exception {
        NotesMainActivity screen = (NotesMainActivity) mailbox.notesScreen();
        // The search button uses the Android framework's own id, so it is looked up by name in the
        // "android" package.
        screen.searchView.findViewById(screen.getResources().getIdentifier("search_button", "id", "android")).performClick();
        Phone.settle();
        // Events the sender has submitted; the check is on the recorded text, with the whole list
        // as the failure message.
        List<String> submitted = BlackberryAnalyticsCommon.INSTANCE.eventSender.events;
        assertTrue(submitted.toString(), submitted.contains("AE 1 Search"));
    }

    @Test
    public void attestationWaitsForTheNetworkThenAsksSafetyNet() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored after the offline phase.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        List<Exception> failures = new ArrayList<>();
        // the container (its native side, by reflection) asks for an attestation while offline
        new SafetyNetAttestationBuilder().createClient(app).attest("nonce".getBytes())
                .addOnFailureListener((input, e) -> failures.add(e));
        Phone.settle();
        // No failure while offline shows the request is waiting, not failing.
        assertTrue(failures.isEmpty());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Restoring the network alone does not wake the waiting request; the connectivity
        // broadcast is what does.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Phone.settle();
        // this device has no working Play services: the attestation ends with their status
        assertEquals(1, failures.size());
        assertTrue(failures.get(0) instanceof AttestationPlayServicesException);
    }

    @Test
    public void mtdSensorPollingCollectsThatSensor() throws Exception {
        List<Integer> collected = new ArrayList<>();
        // Sensor 7 is registered with an action that records its id, so the list shows which
        // sensor was collected and how often.
        SensorRegistry.sensors.put(7, () -> collected.add(7));
        Intent polling = new Intent("MTDBackgroundService.intent.action.SENSOR_POLLING").putExtra("SENSOR_ID", 7);
        // Building and starting the service delivers the polling intent with SENSOR_ID 7, as
        // startService would.
        MTDBackgroundService service = Robolectric.buildService(MTDBackgroundService.class, polling).create().startCommand(0, 1).get();
        // The service posts its work to its own handler, so that looper is idled before checking;
        // [7] means sensor 7 was collected exactly once.
        shadowOf(service.handler.getLooper()).idle();
        assertEquals(Arrays.asList(7), collected);
    }
}
