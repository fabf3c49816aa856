/*
 * Lays out the EULA text under a toolbar, titled as the settings' EULA screen.
 */
package com.garrobex.ui.about;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.settings.ClickableLinkMovementMethod;

import com.solmetro.utils.R;
import com.solmetro.utils.unlock.LockableActivity;

/**
 * Shows the EULA from the settings screen; a link in it opens through ClickableLinkMovementMethod.
 */
public class ViewEULAActivity extends LockableActivity implements ClickableLinkMovementMethod.UrlClickListener {

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        super.onPreCreate(savedInstanceState);
        setContentView(R.layout.view_eula_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Set only after setSupportActionBar, which is what gives getSupportActionBar a bar to
        // return.
        getSupportActionBar().setTitle(R.string.settings_view_eula_title);
        TextView text = findViewById(R.id.eula_text);
        // This activity is passed as the UrlClickListener, so link taps in the text reach it.
        text.setMovementMethod(new ClickableLinkMovementMethod(this));
    }
}
