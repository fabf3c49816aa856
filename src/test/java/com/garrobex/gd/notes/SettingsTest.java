/*
 * Tests the settings entries that act inside the app: theme, account, version info, sync interval,
 * ringtone, saving to the settings store, EULA, help links, log upload, the feedback error, and
 * data reset or wipe. Each test reaches the screen through openSettings, which taps the launch pad
 * button and then its settings tab. The static helpers openSettings, shown and click are also used
 * by SettingsJobsTest. click looks a preference up by its key string in the fragment shown in the
 * about container, then settles pending work. The reset and settings-store tests put the security
 * manager, the server and the container settings back in finally blocks.
 */
package com.garrobex.gd.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.exchange.service.EwsTestRunner;

import app.artifex.AppSettings;
import app.settings.AboutFragment;
import app.sound.RingtoneCatalog;
import app.theme.picker.ThemeManager;

import com.garrobex.ui.account.AccountSettingsActivity;
import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.icc.GDService;
import com.solmetro.gd.icc.GDServiceError;
import com.solmetro.gd.icc.GDServiceErrorCode;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.gd.log.GDLogManager;

import gems.server.GemsStandInServer;

/**
 * The settings screen as a new user reaches it: signed in on the stand-in Exchange server, then
 * the launch pad's settings tab, whose result the lifecycle delegate answers with the settings screen.
 */
@RunWith(EwsTestRunner.class)
public class SettingsTest {

    @Rule
    public final Mailbox mailbox = new Mailbox();

    @Rule
    public final OtherApp otherApp = new OtherApp();

    @Before
    public void setUp() throws Exception {
        Phone.shutDown();
    }

    private FragmentActivity openSettings() {
        return openSettings(mailbox.notesScreen());
    }

    /** The launch pad's settings tab from the notes screen; returns the settings screen. */
    public static FragmentActivity openSettings(Activity notes) {
        // The inner tap returns the launch pad and the outer tap returns what its settings tab
        // opens; the cast throws ClassCastException if that is not a FragmentActivity.
        return (FragmentActivity) Phone.tap(Phone.tap(notes, R.id.launchpadButton), R.id.launchpad_tab_settings);
    }

    public static PreferenceFragmentCompat shown(FragmentActivity screen) {
        // Returns whichever preference fragment is in the container now, so after a click that
        // swaps fragments (the version entry) it returns the new one.
        return (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(R.id.about_preferences_container);
    }

    public static void click(FragmentActivity screen, int keyId) {
        // findPreference returns null for an unknown key, and performClick would then throw
        // NullPointerException.
        shown(screen).findPreference(screen.getString(keyId)).performClick();
        // Settles so that dialogs, fragment changes and work posted by the click are in place
        // before the caller looks.
        Phone.settle();
    }

    @Test
    public void themePickedIsStoredAndApplied() {
        FragmentActivity screen = openSettings();
        click(screen, R.string.tasksnotesui_choose_style);
        DialogFragment picker = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(ThemeManager.DIALOG_TAG);
        ListView list = ((AlertDialog) picker.getDialog()).getListView();
        // Position 1 is the second entry, which the assertions expect to be the dark theme.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Phone.settle();
        assertEquals(ThemeManager.ThemeMode.DARK, new ThemeManager().getTheme(screen));
        // MODE_NIGHT_YES shows the pick was applied app-wide, not only stored.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void accountEntryOpensAccountSetup() {
        FragmentActivity screen = openSettings();
        click(screen, R.string.tasksnotesui_account_settings_key);
        // getNextStartedActivity takes the earliest intent not yet read, so the account screen
        // must be the first activity the click starts.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AccountSettingsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void versionEntryShowsVersionList() {
        FragmentActivity screen = openSettings();
        click(screen, R.string.tasksnotesui_version_info_key);
        assertTrue(shown(screen) instanceof AboutFragment);
        // Built from the title resources, with each line ending in a newline; startsWith lets more
        // lines follow the third.
        String versions = screen.getString(R.string.tasksnotesui_build_version_title) + ": 1.0.0\n"
                + screen.getString(R.string.tasksnotesui_gd_version_title) + ": " + GDAndroid.getVersion() + "\n"
                + screen.getString(R.string.tasksnotesui_launcher_version_title) + ": 3.2.0.204\n";
        // The list of on-screen texts doubles as the failure message, showing what was there.
        assertTrue(Phone.texts(screen).toString(), Phone.texts(screen).stream().anyMatch(text -> text.startsWith(versions)));
        // shown(screen) is now AboutFragment, so this click hits its version entry, which shows
        // the same text in a dialog.
        click(screen, R.string.tasksnotesui_version_info_key);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString(), message.getText().toString().startsWith(versions));
    }

    @Test
    public void syncIntervalChosenIsKept() {
        FragmentActivity screen = openSettings();
        click(screen, R.string.tasksnotesui_sync_settings_key);
        ListPreference timeout = shown(screen).findPreference("sync_settings_timeout");
        if (timeout.callChangeListener("1800000")) {
            timeout.setValue("1800000");
        }
        // The string value 1800000 must read back as the long 1800000L.
        assertEquals(1800000L, AppSettings.getLongSetting("sync_settings_timeout"));
    }

    @Test
    public void defaultRingtoneIsServed() throws Exception {
        Activity notes = mailbox.notesScreen();
        ContentResolver resolver = notes.getContentResolver();
        Uri tone = Uri.parse(RingtoneCatalog.getDefaultRingtoneUri());
        assertEquals("audio/ogg", resolver.getType(tone));
        try (AssetFileDescriptor fd = resolver.openAssetFileDescriptor(tone, "r")) {
            assertTrue(fd.getLength() > 0);
        }
    }

    @Test
    public void changedSettingsAreSavedInTheSettingsStore() throws Exception {
        // Started before the screen opens; the finally block stops it whatever the outcome.
        GemsStandInServer gems = OtherApp.settingsServer();
        try {
            FragmentActivity screen = openSettings();
            click(screen, R.string.tasksnotesui_sync_settings_key);
            ListPreference timeout = shown(screen).findPreference("sync_settings_timeout");
            if (timeout.callChangeListener("1800000")) {
                timeout.setValue("1800000");
            }
            screen.onBackPressed();
            // Waits at most 150 settles and stops early once the key appears; if it never does,
            // getOrDefault yields an empty string and the assertion fails, printing the store.
            for (int i = 0; i < 150 && !gems.jsonStore.containsKey("/jsonstore/notes/followme"); i++) {
                Phone.settle();
            }
            assertTrue(gems.jsonStore.toString(), gems.jsonStore.getOrDefault("/jsonstore/notes/followme", "").contains("sync_settings"));
        } finally {
            gems.stop();
            // Clears container settings this test may have changed so later tests do not see them.
            GDAndroid.getInstance().settings = null;
        }
    }

    @Test
    public void eulaEntryShowsTheEula() {
        FragmentActivity screen = openSettings();
        click(screen, R.string.tasksnotesui_view_eula_key);
        // follow builds the activity that the started intent names, so its texts can be read.
        Activity eula = Phone.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(Phone.texts(eula).contains(eula.getString(R.string.eula_text)));
    }

    @Test
    public void helpLinksOpenTheirUrlsInTheBrowserApp() throws Exception {
        otherApp.serve("com.solmetro.other.stand-in", "com.solmetro.gdservice.open-url.http");
        FragmentActivity screen = openSettings();
        click(screen, R.string.tasksnotesui_faq_key);
        click(screen, R.string.tasksnotesui_user_guide_key);
        List<Object> opened = new ArrayList<>();
        // Requests are kept in the order received, so the FAQ URL must come before the user
        // guide's, matching the click order.
        for (OtherApp.Request request : otherApp.received) {
            opened.add(((Map<?, ?>) request.params).get("url"));
        }
        assertEquals(Arrays.asList("https://www.example.com/notes/faq", "https://www.example.com/notes/user-guide"), opened);
    }

    @Test
    public void uploadLogsEntryStartsTheContainersUpload() {
        FragmentActivity screen = openSettings();
        // Counted against the value before the click because the counter sits on a shared
        // singleton and may be nonzero from earlier tests.
        int before = GDLogManager.getInstance().uploads;
        click(screen, R.string.tasksnotesui_upload_logs_key);
        assertEquals(before + 1, GDLogManager.getInstance().uploads);
    }

    @Test
    public void mailAppErrorOnFeedbackShowsGatewayMissingNotice() throws Exception {
        // Answers every send-email request with a service-not-found error; the checked
        // GDServiceException is wrapped because the handler cannot throw it.
        otherApp.serve("com.solmetro.other.stand-in", "com.solmetro.gfeservice.send-email", request -> {
            try {
                GDService.replyTo(request.application, new GDServiceError(GDServiceErrorCode.GDServicesErrorServiceNotFound), null, null, request.requestID);
            } catch (GDServiceException e) {
                throw new IllegalStateException(e);
            }
        });
        FragmentActivity screen = openSettings();
        click(screen, R.string.tasksnotesui_send_feedback_key);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Phone.settle();
        // The notice dialog is now the latest dialog, and its message must equal the
        // gateway-missing string exactly.
        assertEquals(screen.getString(R.string.tasksnotesui_feedback_gw_not_installed),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void resetDataClearsDatabasesFilesAndPreferencesOnNextStart() throws Exception {
        FragmentActivity screen = openSettings();
        Context context = RuntimeEnvironment.getApplication();
        // A secure-store file, the notes database and account preferences must all exist first, so
        // their absence afterwards shows the reset removed them.
        new com.solmetro.gd.file.File("/securestore/kept.txt").getParentFile().mkdirs();
        assertTrue(new com.solmetro.gd.file.File("/securestore/kept.txt").createNewFile());
        assertTrue(context.getDatabasePath("NoteProvider.db").exists());
        assertFalse(context.getSharedPreferences("ACCOUNT_PREFS", 0).getAll().isEmpty());
        click(screen, R.string.tasksnotesui_reset_data_key);
        // The current manager, possibly null, is kept to restore later; ProcessEnd turns
        // System.exit into a SecurityException.
        SecurityManager none = System.getSecurityManager();
        System.setSecurityManager(new ProcessEnd());
        try {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Phone.idle();
            // Waits for any thread named Shutdown so its exit attempt has happened before ended is
            // read; its SecurityException is swallowed instead of being reported.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().equals("Shutdown")) {
                    thread.setUncaughtExceptionHandler((t, e) -> { });
                    thread.join();
                }
            }
        } finally {
            // Restored even on failure, so later tests run under the earlier manager.
            System.setSecurityManager(none);
        }
        assertTrue(ProcessEnd.ended);
        // The next start: a new process, which the container authorizes.
        com.solmetro.utils.Application.authorized.set(false);
        GDAndroid.getInstance().authorize();
        Phone.settle();
        assertFalse(context.getDatabasePath("NoteProvider.db").exists());
        assertFalse(new com.solmetro.gd.file.File("/securestore/kept.txt").exists());
        assertTrue(context.getSharedPreferences("ACCOUNT_PREFS", 0).getAll().isEmpty());
    }

    @Test
    public void containerWipeClearsTheAppsData() {
        mailbox.notesScreen();
        Context context = RuntimeEnvironment.getApplication();
        // Up to 60 rounds of settling plus 250 ms of clock, 15 seconds of simulated time at most,
        // until the database exists.
        for (int i = 0; i < 60 && !context.getDatabasePath("NoteProvider.db").exists(); i++) {
            Phone.settle();
            // tasks the start posts ahead run as the clock moves
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertTrue(context.getDatabasePath("NoteProvider.db").exists());
        assertFalse(context.getSharedPreferences("ACCOUNT_PREFS", 0).getAll().isEmpty());
        // Calls the listener the app registered with the container, then authorize runs the start
        // that the checks below depend on.
        GDAndroid.getInstance().listener.onWiped();
        GDAndroid.getInstance().authorize();
        Phone.settle();
        assertFalse(context.getDatabasePath("NoteProvider.db").exists());
        assertTrue(context.getSharedPreferences("ACCOUNT_PREFS", 0).getAll().isEmpty());
    }

    /** Stands in for the end of the process: System.exit ends only the thread that calls it. */
    private static final class ProcessEnd extends SecurityManager {
        /**
         * volatile because it is written on the exiting thread and read on the test thread.
         */
        static volatile boolean ended;

        /**
         * Allows every permission, so installing this manager blocks nothing else, including
         * setting the old manager back.
         */
        @Override
        public void checkPermission(java.security.Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            // Records the exit, then throws so that only the calling thread stops, not the JVM.
            ended = true;
            throw new SecurityException("process ended");
        }
    }
}
