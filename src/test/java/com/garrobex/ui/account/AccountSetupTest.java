package com.garrobex.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import app.exchange.service.EwsTestRunner;

import com.garrobex.account.AccountManager;
import com.garrobex.account.ExchangeAccount;
import com.garrobex.gd.notes.OtherApp;
import com.garrobex.gd.notes.Phone;
import com.garrobex.gd.notes.R;
import com.solmetro.gd.GDAndroid;

import exchange.server.EwsStandInServer;
import gems.server.GemsStandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * A new user sets up the Exchange account against the stand-in server: by autodiscovery from the
 * container's config and policy or from the settings server, by hand, and with a wrong password.
 */
@RunWith(EwsTestRunner.class)
public class AccountSetupTest {
    /**
     * A fresh server is started for each test and stopped in tearDown.
     */
    private EwsStandInServer server;

    @Before
    public void setUp() throws Exception {
        // Only "right" is a valid password for the mailbox; the wrong-password tests type "wrong".
        server = EwsStandInServer.start();
        server.addMailbox("user@example.com", "right");
        // Edits the policy object in place. Tests that remove the server key or turn on modern
        // auth do so after this, and before any screen starts.
        GDAndroid.getInstance().settings().getJSONObject("policy")
                .put("connectivityEASServer", server.serverAddress())
                .put("connectivityEASDomain", "CORP")
                .put("enableO365ModernAuth", false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The app started without an account, or the setup screen opened in the given mode. */
    private Activity setupScreen(AccountSettingsActivity.SetupMode mode) {
        // The EULA screen shows only on a fresh start, so it is tapped only when its accept button
        // is present.
        Activity screen = Phone.start();
        if (screen != null && screen.findViewById(R.id.eula_accept) != null) {
            screen = Phone.tap(screen, R.id.eula_accept);
        }
        // Reuses the started screen only if it is already AccountSettingsActivity and
        // Autodiscovery was asked for. Any other case, Manual mode included, opens the activity
        // with an explicit intent carrying the mode, default username and initial-setup flag.
        if (!(screen instanceof AccountSettingsActivity) || mode != AccountSettingsActivity.SetupMode.Autodiscovery) {
            screen = Phone.follow(new Intent(RuntimeEnvironment.getApplication(), AccountSettingsActivity.class)
                    .putExtra("AccountSetupMode", mode)
                    .putExtra("AccountSetupDefaultUsername", "user@example.com")
                    .putExtra("AccountSetupInitialSetup", true));
        }
        return screen;
    }

    /**
     * Throws NullPointerException if the id is not in the current layout, and ClassCastException
     * if the view is not a TextView.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private Activity manualSetup(String password) {
        Activity screen = setupScreen(AccountSettingsActivity.SetupMode.Manual);
        type(screen, R.id.bb_username_field, "user");
        type(screen, R.id.password_edittext, password);
        type(screen, R.id.bb_domain_field, "CORP");
        type(screen, R.id.bb_server_field, server.serverAddress());
        return save(screen);
    }

    /** Taps Save and gives the check against the server time to answer. */
    private static Activity save(Activity screen) {
        // Returns whatever activity the tap leaves in front, which may differ from the screen
        // passed in.
        Activity shown = Phone.tap(screen, R.id.bb_account_settings_save);
        // Four settle passes are the time the tests allow for the server check to answer and the
        // screen to react.
        for (int i = 0; i < 4; i++) {
            Phone.settle();
        }
        return shown;
    }

    @Test
    public void autodiscoveryFillsTheAccount() {
        // The policy names the server, so setupScreen keeps the started AccountSettingsActivity in
        // Autodiscovery and the user types only the password.
        Activity screen = setupScreen(AccountSettingsActivity.SetupMode.Autodiscovery);
        type(screen, R.id.password_edittext, "right");
        save(screen);
        ExchangeAccount account = AccountManager.getAccountManager().getExchangeAccount();
        assertEquals(server.serverAddress(), account.getServer());
        // The UPN login is tried first and the server takes it; a domain is kept for down-level logins only.
        assertEquals("user@example.com", account.getUsername());
        // The assert expects an empty string, not null.
        assertEquals("", account.getDomain());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theSettingsServerNamesTheServerWhenThePolicyNamesNone() throws Exception {
        // Started here and stopped in finally, so a failed assert still frees the settings server.
        GemsStandInServer gems = OtherApp.settingsServer();
        try {
            // With the policy server key gone, the server address comes only from the Server entry
            // the settings server holds.
            GDAndroid.getInstance().settings().getJSONObject("policy").remove("connectivityEASServer");
            gems.jsonStore.put("/jsonstore/email/settings", new JSONObject().put("Server", server.serverAddress()).toString());
            Activity screen = setupScreen(AccountSettingsActivity.SetupMode.Autodiscovery);
            // The email field is expected to be prefilled with the container's user before
            // anything is typed.
            assertEquals("user@example.com", ((TextView) screen.findViewById(R.id.bb_ad_email_field)).getText().toString());
            type(screen, R.id.password_edittext, "right");
            save(screen);
            assertEquals(server.serverAddress(), AccountManager.getAccountManager().getExchangeAccount().getServer());
            assertTrue(screen.isFinishing());
        } finally {
            gems.stop();
        }
    }

    @Test
    public void withNoServerNamedTheManualFormShowsTheContainersUser() throws Exception {
        // No server from the policy, and no settings server is started. After Save the test
        // expects the manual form, with the user field taken from the container.
        GDAndroid.getInstance().settings().getJSONObject("policy").remove("connectivityEASServer");
        Activity screen = setupScreen(AccountSettingsActivity.SetupMode.Autodiscovery);
        type(screen, R.id.password_edittext, "right");
        save(screen);
        assertEquals("user@example.com", ((TextView) screen.findViewById(R.id.bb_username_field)).getText().toString());
    }

    @Test
    public void manualSetupWithTheRightPasswordSavesTheAccount() {
        Activity screen = manualSetup("right");
        // The Android account must exist as well as the Exchange account's server.
        Account account = AccountManager.getAndroidAccount();
        assertNotNull(account);
        assertEquals(server.serverAddress(), AccountManager.getAccountManager().getExchangeAccount().getServer());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aWrongPasswordBringsTheInvalidCredentialsDialog() {
        Activity screen = manualSetup("wrong");
        // getLatestDialog returns null if no dialog was shown. The null check keeps the failure an
        // assert rather than an exception.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(screen.getString(R.string.tasksnotesui_invalid_credentials_title),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // A failed check must leave the setup screen open.
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void aWrongPasswordStaysOutOfTheSavedStateAndStillReachesTheManualForm() {
        Activity screen = setupScreen(AccountSettingsActivity.SetupMode.Autodiscovery);
        type(screen, R.id.password_edittext, "wrong");
        save(screen);
        // The phone keeps the screen's state while it is in the background, then makes it anew from that state.
        Bundle state = new Bundle();
        // Saving the instance state copies what the activity would keep while in the background;
        // the same bundle later rebuilds it.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(screen, state);
        Fragment setup = ((AppCompatActivity) screen).getSupportFragmentManager().findFragmentById(R.id.bb_account_settings_container);
        // Reads the androidx Fragment.SavedState field named mState by reflection. A change in
        // that internal name would break only this test.
        Bundle kept = ReflectionHelpers.getField(((AppCompatActivity) screen).getSupportFragmentManager().saveFragmentInstanceState(setup), "mState");
        assertEquals("user@example.com", kept.getString("username"));
        // The password must not be in the fragment's saved state, though the username is.
        assertNull(kept.getString("password"));
        // Rebuilds the activity from the same intent and the saved bundle. setup(state) takes it
        // through create, start, restore and resume.
        ActivityController<AccountSettingsActivity> again = Robolectric.buildActivity(AccountSettingsActivity.class, screen.getIntent()).setup(state);
        try {
            Phone.settle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Phone.settle();
            // The typed password is expected back in the field, and the server field shows that
            // the manual form is on screen.
            assertEquals("wrong", ((TextView) again.get().findViewById(R.id.password_edittext)).getText().toString());
            assertNotNull(again.get().findViewById(R.id.bb_server_field));
        } finally {
            // Tears down the rebuilt activity even when an assert fails.
            again.pause().stop().destroy();
        }
    }

    @Test
    public void modernSignInStoresATokenForTheAccount() throws Exception {
        // Turns on O365 modern auth with an app id, so starting the app is expected to open
        // AccountAdalSetupActivity, not the Exchange form.
        GDAndroid.getInstance().settings().getJSONObject("policy")
                .put("enableO365ModernAuth", true)
                .put("O365AppId", "stand-in-app");
        Activity screen = Phone.start();
        if (screen != null && screen.findViewById(R.id.eula_accept) != null) {
            screen = Phone.tap(screen, R.id.eula_accept);
        }
        assertTrue(screen instanceof com.garrobex.adal.AccountAdalSetupActivity);
        // Stops settling early once the sign-in screen is finishing, with at most four passes.
        for (int i = 0; i < 4 && !screen.isFinishing(); i++) {
            Phone.settle();
        }
        // The ADAL prefs must hold the mailbox user, and a silent token request must give a token.
        assertEquals("user@example.com", adal.ui.AdalPrefs.getPrefs().getString("adalUserId", null));
        assertNotNull(adal.ui.AdalManager.getInstance().acquireTokenSilently());
        assertEquals(server.serverAddress(), AccountManager.getAccountManager().getExchangeAccount().getServer());
        assertTrue(screen.isFinishing());
    }
}
