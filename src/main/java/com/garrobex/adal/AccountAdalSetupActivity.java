/*
 * Sets up an account sign-in screen built on an AdalSettingsFragment. Before the screen is built,
 * any existing Android account is removed unless SetupPreferences reports initial setup complete.
 * The fragment is then found by tag or created and placed in the settings container. The fragment
 * reports back through onSetupResult, where code 0 clears ADAL cookies and cache and starts an
 * AccountUpdater in the background, and every activity result is passed on to the fragment.
 */
package com.garrobex.adal;

import androidx.fragment.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import adal.ui.AccountUpdater;
import adal.ui.AdalManager;
import adal.ui.AdalSettingsFragment;

import app.account.setup.SetupPreferences;

import com.garrobex.account.AccountManager;
import com.garrobex.ui.account.AccountSettingsActivity;
import com.solmetro.utils.R;

public class AccountAdalSetupActivity extends AccountSettingsActivity implements AdalSettingsFragment.ResultHost {
    public AccountManager accountManager = AccountManager.getAccountManager();
    public AdalSettingsFragment settingsFragment;

    @Override
    public void onPreCreate(Bundle bundle){
        super.onPreCreate(bundle);

        SetupPreferences preferences = SetupPreferences.getInstance();
        if (!preferences.isInitialSetupComplete()){
            accountManager.removeExistingAndroidAccount();
        }

        final FragmentManager manager = getSupportFragmentManager();
        // Looking up by tag first keeps a single fragment when the activity is recreated and the
        // fragment manager restores the one added earlier.
        settingsFragment = (AdalSettingsFragment) manager.findFragmentByTag("AccountAdalSettingFragment");

        if(settingsFragment == null){
            settingsFragment = new AdalSettingsFragment();
            final FragmentTransaction transaction = manager.beginTransaction();
            // The same tag is used here so the lookup above finds this fragment after recreation.
            transaction.replace(R.id.bb_account_settings_container, settingsFragment, "AccountAdalSettingFragment");
            transaction.commit();
        }
    }

    @Override
    public void onSetupResult(int resultCode) {
        if(resultCode == 0) {
            AdalManager.getInstance().clearCookiesAndCache();
            // AsyncTask.execute runs the updater off the main thread on the shared serial
            // executor.
            AsyncTask.execute(new AccountUpdater(this));
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1001 with result 2001 finishes the activity, but the result is still handed to
        // the fragment below.
        if(requestCode==1001 && resultCode==2001){
                this.finish();
        }
        // The sign-in result goes to the fragment, which hands it to the ADAL context.
        settingsFragment.onActivityResult(requestCode, resultCode, data);
    }
}
