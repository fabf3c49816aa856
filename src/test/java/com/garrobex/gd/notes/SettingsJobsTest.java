/*
 * Tests the settings entries whose effect leaves the settings screen. Each test opens settings
 * from the notes screen with SettingsTest.openSettings and clicks an entry by its key string with
 * SettingsTest.click. It then checks where the click landed: the container singleton's
 * openedScreens list, the requests in otherApp.received, the JobScheduler, or the service that was
 * started. The mailbox rule supplies the notes screen, and the otherApp rule records requests sent
 * to other apps. setUp and tearDown reset the container state that every test shares.
 */
package com.garrobex.gd.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

import app.artifex.AppSettings;
import app.exchange.service.EwsTestRunner;
import app.settings.AboutPreferencesFragment;

import com.garrobex.service.ForegroundSyncService;
import com.solmetro.gd.GDAndroid;

/** The settings screen's entries that hand over to the container, send mail or run sync. */
@RunWith(EwsTestRunner.class)
public class SettingsJobsTest {

    @Rule
    public final Mailbox mailbox = new Mailbox();

    @Rule
    public final OtherApp otherApp = new OtherApp();

    @Before
    public void setUp() {
        Phone.shutDown();
        // openedScreens lives on the shared container singleton, so screens opened by an earlier
        // test would break the exact-list assertions below unless it is cleared.
        GDAndroid.getInstance().openedScreens.clear();
    }

    @After
    public void tearDown() {
        // Drops settings a test put in, such as the fingerprint flag, so later tests do not
        // inherit them.
        GDAndroid.getInstance().settings = null;
    }

    @Test
    public void changeUnlockPasswordOpensContainerScreen() {
        FragmentActivity screen = SettingsTest.openSettings(mailbox.notesScreen());
        SettingsTest.click(screen, R.string.tasksnotesui_change_unlock_password_key);
        // asList compares the whole list, so exactly one screen must have been opened, and it must
        // be changePassword.
        assertEquals(Arrays.asList("changePassword"), GDAndroid.getInstance().openedScreens);
    }

    @Test
    public void fingerprintEntryOpensContainerScreen() throws Exception {
        // Set before openSettings, so the screen is built with the flag already present.
        GDAndroid.getInstance().settings().put("fingerprint", true);
        FragmentActivity screen = SettingsTest.openSettings(mailbox.notesScreen());
        SettingsTest.click(screen, R.string.tasksnotesui_fingerprint_settings_key);
        assertEquals(Arrays.asList("fingerprintSettings"), GDAndroid.getInstance().openedScreens);
    }

    @Test
    public void feedbackSendsEmailThroughMailApp() throws Exception {
        // Registers a receiver for the send-email service; each request it gets is appended to
        // otherApp.received, which the assertions read at index 0.
        otherApp.serve("com.solmetro.gcs.stand-in", "com.solmetro.gfeservice.send-email");
        FragmentActivity screen = SettingsTest.openSettings(mailbox.notesScreen());
        SettingsTest.click(screen, R.string.tasksnotesui_send_feedback_key);
        // The feedback entry shows a dialog found by its tag, and its negative button is the one
        // that goes on to send the mail.
        DialogFragment ask = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(AboutPreferencesFragment.FeedbackDialogFragment.TAG);
        ((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the request be delivered before received is read.
        Phone.settle();
        assertEquals("com.solmetro.gfeservice.send-email", otherApp.received.get(0).service);
        assertEquals("sendEmail", otherApp.received.get(0).method);
        Map<?, ?> mail = (Map<?, ?>) otherApp.received.get(0).params;
        assertEquals(Arrays.asList("notes-feedback@example.com"), mail.get("to"));
        String body = (String) mail.get("body");
        assertTrue(body, body.contains(GDAndroid.getInstance().getApplicationId()));
        // The version must be followed by a newline, so a longer value such as 1.0.01 would not
        // match.
        assertTrue(body, body.contains(screen.getString(R.string.tasksnotesui_feedback_app_version) + "1.0.0\n"));
    }

    @Test
    public void syncTimeoutChosenIsTheSyncJobPeriod() {
        FragmentActivity screen = SettingsTest.openSettings(mailbox.notesScreen());
        SettingsTest.click(screen, R.string.tasksnotesui_sync_settings_key);
        ListPreference timeout = SettingsTest.shown(screen).findPreference("sync_settings_timeout");
        // callChangeListener runs the preference's listener as a user's pick would, and the value
        // is stored only if the listener accepts it.
        if (timeout.callChangeListener("1800000")) {
            timeout.setValue("1800000");
        }
        JobScheduler jobs = (JobScheduler) screen.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // 1800000 ms is 30 minutes, so the pick must become the job's interval unchanged.
        assertEquals(1800000L, jobs.getPendingJob(18).getIntervalMillis());
    }

    @Test
    public void persistentSyncStartsForegroundSync() {
        FragmentActivity screen = SettingsTest.openSettings(mailbox.notesScreen());
        SettingsTest.click(screen, R.string.tasksnotesui_sync_settings_key);
        SettingsTest.shown(screen).findPreference("sync_settings_persistent_sync").performClick();
        assertTrue(AppSettings.getBooleanSetting("sync_settings_persistent_sync"));
        // The toggle both stores the setting and starts a service, and the intent it started is
        // the first one pending.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ForegroundSyncService.class.getName(), started.getComponent().getClassName());
        // The started intent is replayed into a created and started service so that its foreground
        // notification can be checked.
        Service sync = Robolectric.buildService(ForegroundSyncService.class, started).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(sync).getLastForegroundNotification());
    }
}
