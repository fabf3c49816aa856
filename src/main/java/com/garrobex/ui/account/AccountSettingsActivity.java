/*
 * Reads account-setup defaults from the launching intent into public fields and shows one of three
 * setup fragments in a single container, chosen by the setup mode. onPreCreate applies night mode
 * when a lock controller exists, sets up the toolbar and parses the extras. For non-Adal modes it
 * then adds the fragment built by createFragment, unless the container already holds one.
 * createFragment packs the stored defaults into the fragment's arguments, and changeSetupMode
 * swaps the shown fragment when the mode changes. Back presses are ignored until setup preferences
 * report that initial setup is complete.
 */
package com.garrobex.ui.account;

import androidx.fragment.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.account.setup.AccountSettingsFragment;
import app.account.setup.AccountSetupFragment;
import app.account.setup.SetupPreferences;
import adal.ui.AdalSettingsFragment;
import app.notes.list.AppHelpers;

import com.solmetro.utils.R;
import com.solmetro.utils.unlock.LockableActivity;

/**
 * Hosts the account settings fragments.
 */

public class AccountSettingsActivity extends LockableActivity {
    /**
     * Passed as a serializable extra under "AccountSetupMode" and selects which fragment class
     * createFragment builds.
     */
    public enum SetupMode {
        Autodiscovery,
        Manual,
        Adal
    }

    /**
     * Current mode, compared in changeSetupMode so that a repeated request for the same mode does
     * nothing.
     */
    public SetupMode setupMode;

    /**
     * Copied from the intent in onPreCreate. Missing string extras leave null and missing int
     * extras leave 0, and createFragment passes these values on unchanged.
     */
    public String defaultUsername;
    public String defaultServer;
    public String defaultDomain;
    public int defaultPort;
    public int authMode;

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        if(lockController != null) {
            lockController.applyNightMode(savedInstanceState);
        }

        setContentView(R.layout.bb_account_settings);

        Toolbar toolbar = findViewById(R.id.bb_account_settings_toolbar);
        int iconicThemeColor = AppHelpers.resolveThemeColor(this, R.attr.colorCommonText);
        toolbar.setTitleTextColor(iconicThemeColor);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        // Without this check a missing extra would make getSerializableExtra return null, leaving
        // setupMode null instead of Autodiscovery.
        if(intent.hasExtra("AccountSetupMode")) {
            setupMode = (SetupMode)intent.getSerializableExtra("AccountSetupMode");
        }
        else {
            setupMode = SetupMode.Autodiscovery;
        }

        defaultUsername = intent.getStringExtra("AccountSetupDefaultUsername");
        defaultServer = intent.getStringExtra("AccountSetupDefaultServer");
        defaultDomain = intent.getStringExtra("AccountSetupDefaultDomain");
        defaultPort = intent.getIntExtra("AccountSetupDefaultPort", 0);
        authMode = intent.getIntExtra("AccountSetupAuthMode", 0);
        boolean initialSetup = intent.getBooleanExtra("AccountSetupInitialSetup", false);

        // No fragment is added here in Adal mode
        if (setupMode != SetupMode.Adal) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // After recreation the fragment manager restores the previous fragment into the
            // container, so replacing it here would discard that fragment and its state.
            if (fragmentManager.findFragmentById(R.id.bb_account_settings_container) == null) {
                Fragment fragment = createFragment(setupMode, initialSetup);

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.bb_account_settings_container, fragment, null);
                transaction.commit();
            }
        }
    }

    public final Fragment createFragment(SetupMode mode, boolean initialSetup) {
        String username = defaultUsername;
        Fragment fragment;

        // Adal and any unlisted value both fall through to AdalSettingsFragment, so fragment is
        // always assigned.
        switch(mode) {
            case Autodiscovery:
                fragment = new AccountSetupFragment();
                break;
            case Manual:
                fragment = new AccountSettingsFragment();
                if(defaultUsername != null && defaultUsername.contains("@")) {
                    // Keeps the text before the first "@": "abc@xyz" gives "abc", while "@xyz"
                    // gives an empty string.
                    username = defaultUsername.split("@")[0]; // Take just the username, not the domain
                }
                break;
            case Adal:
            default:
                fragment = new AdalSettingsFragment();
        }

        // Only the username can differ from the stored field; the server, domain, port and auth
        // mode go in as read from the intent.
        Bundle args = new Bundle();
        args.putString("username", username);
        args.putString("server", defaultServer);
        args.putString("domain", defaultDomain);
        args.putInt("port", defaultPort);
        args.putInt("authMode", authMode);
        // The key is omitted when false, so a fragment reading it with a false default sees the
        // same result either way.
        if (initialSetup) {
            args.putBoolean("initialSetup", true);
        }
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Does nothing when the mode is unchanged. The new fragment is built with initialSetup false,
     * then setArguments is called again with the caller's args.
     */
    public void changeSetupMode(SetupMode mode, Bundle args) {
        if(!setupMode.equals(mode)) {
            setupMode = mode;
            Fragment fragment = createFragment(mode, false);
            fragment.setArguments(args);
            String tag = null;
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // Only the Adal fragment gets a tag
            if(mode == SetupMode.Adal) {
                tag = "AccountAdalSettingFragment";
            }
            transaction.replace(R.id.bb_account_settings_container, fragment, tag);
            // Unlike commit, this does not throw if the activity state has already been saved, but
            // the swap can then be lost when the activity is restored.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        // Until initial setup completes, super is not called, so back does not close the screen.
        if (SetupPreferences.getInstance().isInitialSetupComplete()) {
            super.onBackPressed();
        }
    }

}
