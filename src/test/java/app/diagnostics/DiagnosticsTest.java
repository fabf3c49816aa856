/*
 * Drives the diagnostics feature end to end under Robolectric. Each test starts a new local EWS
 * server with one mailbox, takes the settings server from OtherApp, signs in, and reaches the
 * diagnostics screen through the settings entry. runToEnd pumps the app until the diagnostics
 * fragment sets resultText, and the tests then assert on that fragment's public fields. Policy and
 * config edits go into GDAndroid's settings JSON before the step that reads them. stop() clears
 * that settings object so the next test does not see these edits.
 */
package app.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.exchange.service.EwsTestRunner;
import app.gcs2.ServiceLocator;

import com.garrobex.gd.notes.OtherApp;
import com.garrobex.gd.notes.Phone;
import com.garrobex.gd.notes.SettingsTest;
import com.solmetro.diagnostics.DiagnosticsActivity;
import com.solmetro.diagnostics.DiagsApi;
import com.solmetro.diagnostics.StartDiagnosticsActivity;
import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.file.FileInputStream;
import com.solmetro.utils.R;

import exchange.server.EwsStandInServer;
import gems.server.GemsStandInServer;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Diagnostics from the settings screen's entry, as a new user signed in on a mailbox of the stand-in
 * Exchange server, with the settings servers pointed at the stand-in GEMS server through the
 * container settings.
 */
@RunWith(EwsTestRunner.class)
public class DiagnosticsTest {
    /**
     * The rule records the services other apps are registered to serve and the requests they get;
     * the share test reads otherApp.received.
     */
    @Rule
    public final OtherApp otherApp = new OtherApp();

    private EwsStandInServer exchange;
    private GemsStandInServer gems;

    @Before
    public void start() throws Exception {
        // Runs before the servers start, so each test begins from Phone's shut-down state and not
        // from the previous test's app.
        Phone.shutDown();
        exchange = EwsStandInServer.start();
        // openEntry signs in with exactly this address and password, so the two must match.
        exchange.addMailbox("kim@example.com", "right");
        // Kept in a field so tests can read its serverInfoRequests counter and set serverInfoHold.
        gems = OtherApp.settingsServer();
    }

    @After
    public void stop() {
        exchange.stop();
        gems.stop();
        // Dropping the settings object keeps edits such as allowDiagnostics=false or a removed
        // appServers from reaching the next test.
        GDAndroid.getInstance().settings = null;
    }

    /** The settings screen's diagnostics entry. */
    private Activity openEntry() {
        // Signs in to the mailbox added in start(), opens Settings and taps the diagnostics
        // preference.
        FragmentActivity settings = SettingsTest.openSettings(Phone.startSignedIn(exchange, "kim@example.com", "right"));
        SettingsTest.click(settings, R.string.run_diagnostics_key);
        // The preference starts an activity by intent; Phone.follow turns the next started intent
        // into the running entry screen.
        return Phone.follow(org.robolectric.Shadows.shadowOf(settings.getApplication()).getNextStartedActivity());
    }

    /** The entry's screen, then its button. */
    private Activity openDiagnostics() {
        return Phone.tap(openEntry(), R.id.btn_diagnostics);
    }

    /**
     * Returns the fragment even when the run never ends; resultText is then still null and the
     * caller's assertions fail on it.
     */
    private static DiagnosticsFragment runToEnd(Activity screen) {
        DiagnosticsFragment fragment = ((DiagnosticsActivity) screen).diagnosticsFragment();
        // Stops as soon as resultText is set, and otherwise after 120 settles.
        for (int i = 0; i < 120 && (fragment.resultText == null); i++) {
            Phone.settle();
        }
        return fragment;
    }

    @Test
    public void runCompletesWithReportOfCollectedValues() {
        DiagnosticsFragment fragment = runToEnd(openDiagnostics());
        assertTrue(fragment.completed);
        // Each collector DiagsApi reports must end as passed or failed, e.g. 10 collectors means
        // passedCount + failedCount = 10.
        assertEquals(ServiceLocator.get(DiagsApi.class).getCollectorCount(), fragment.passedCount + fragment.failedCount);
        assertTrue(fragment.dialogFragment.isAdded());
        assertTrue(fragment.resultText, fragment.resultText.contains("Model: " + Build.MODEL));
        assertTrue(fragment.resultText, fragment.resultText.contains("App version: 1.0.0\n"));
        assertTrue(fragment.resultText, fragment.resultText.contains("Status: Connected"));
        // The report must carry the GEMS server's name, and the next line checks that the server
        // was really asked for its info.
        assertTrue(fragment.resultText, fragment.resultText.contains("gems-stand-in"));
        assertTrue(gems.serverInfoRequests.get() > 0);
    }

    @Test
    public void collectorDetailsShowItsSections() {
        Activity screen = openDiagnostics();
        DiagnosticsFragment fragment = runToEnd(screen);
        // The results dialog is dismissed first so the list under it takes the click.
        fragment.dialogFragment.dismiss();
        // Position 0 is the first collector; the checks below expect it to be the device details
        // collector.
        fragment.listView.performItemClick(null, 0, 0);
        Phone.settle();
        // The detail fragment is looked up by the container id that the diagnostics screen shows
        // its fragments in.
        CollectorDetailFragment detail = (CollectorDetailFragment) ((DiagnosticsActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.diags_fragment_container);
        assertEquals(screen.getString(R.string.diags_device_details_collector_title), detail.nameView.getText().toString());
        assertTrue(detail.sectionsView.getText().toString().contains("Model: " + Build.MODEL));
    }

    @Test
    public void shareSendsReportByEmail() throws Exception {
        // Registers an app that serves send-email, so that Share has a service to send the report
        // to.
        otherApp.serve("com.solmetro.gcs.stand-in", "com.solmetro.gfeservice.send-email");
        DiagnosticsFragment fragment = runToEnd(openDiagnostics());
        fragment.dialogFragment.dismiss();
        fragment.shareButton.performClick();
        Phone.settle();
        assertEquals("com.solmetro.gfeservice.send-email", otherApp.received.get(0).service);
        String report;
        // The first attachment of the first received request is the report file, read through the
        // container's file stream.
        try (FileInputStream in = new FileInputStream(otherApp.received.get(0).attachments[0])) {
            report = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(report, report.contains("Model: " + Build.MODEL));
    }

    @Test
    public void heritagePolicysDocsServersAreReportedWhenTheAppConfigNamesNone() throws Exception {
        // With no appServers in the app config and heritage configuration on in policy, discovery
        // has to take the docs servers from the policy's DOCSSERVERS.
        GDAndroid.getInstance().settings().getJSONObject("config").remove("appServers");
        GDAndroid.getInstance().settings().getJSONObject("policy").put("useHeritageConfiguration", true)
                .put("DOCSSERVERS", "docs.example.com:8443");
        // The discovery algorithm is decided once in a process; this one starts anew.
        app.servers.discovery.ServerDiscovery.useHeritage = null;
        try {
            String report = runToEnd(openDiagnostics()).resultText;
            assertTrue(report, report.contains("Discovery: heritage"));
            // (?s) lets .* cross newlines, but [^\n]* keeps the docs host on the same line as
            // "Docs servers:".
            assertTrue(report, report.matches("(?s).*Docs servers: [^\n]*docs\\.example\\.com.*"));
        } finally {
            // Reset again so that later tests also choose the discovery algorithm afresh.
            app.servers.discovery.ServerDiscovery.useHeritage = null;
        }
    }

    @Test
    public void notAllowedByPolicyShowsNotice() throws Exception {
        Activity entry = openEntry();
        // The policy changes after the entry screen is open, so the check has to happen when the
        // button is tapped.
        GDAndroid.getInstance().settings().getJSONObject("policy").put("allowDiagnostics", false);
        Activity after = Phone.tap(entry, R.id.btn_diagnostics);
        // The tap starts no activity, so the entry screen is still the current one.
        assertEquals(entry, after);
        DialogFragment notice = (DialogFragment) ((StartDiagnosticsActivity) entry).getSupportFragmentManager().findFragmentByTag("diags disabled");
        assertNotNull(notice);
        assertTrue(notice.getDialog().isShowing());
    }

    @Test
    public void backDuringRunAsksToConfirm() {
        Activity entry = openEntry();
        // A latch of 1 that this test never counts down holds the server-info request, so the run
        // is still going when back is pressed.
        gems.serverInfoHold = new CountDownLatch(1);
        Activity screen = Phone.tap(entry, R.id.btn_diagnostics);
        screen.onBackPressed();
        Phone.idle();
        DialogFragment confirm = (DialogFragment) ((DiagnosticsActivity) screen).getSupportFragmentManager().findFragmentByTag("back_pressed");
        assertNotNull(confirm);
        ((androidx.appcompat.app.AlertDialog) confirm.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
        assertTrue(screen.isFinishing());
    }
}
