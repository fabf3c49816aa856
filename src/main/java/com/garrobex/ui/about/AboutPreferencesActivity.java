package com.garrobex.ui.about;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.settings.AboutPreferencesFragment;

import com.solmetro.utils.R;
import com.solmetro.utils.unlock.LockableActivity;

/**
 * The settings screen BaseLifecycleDelegate opens on result 100 of request 54321: hosts
 * AboutPreferencesFragment, whose sub-screens replace it in the same container.
 */
public class AboutPreferencesActivity extends LockableActivity {
    public static int flags;

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        super.onPreCreate(savedInstanceState);
        setContentView(R.layout.about_preferences_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportFragmentManager().findFragmentById(R.id.about_preferences_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.about_preferences_container, new AboutPreferencesFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow of a sub-screen goes back to the settings list.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
