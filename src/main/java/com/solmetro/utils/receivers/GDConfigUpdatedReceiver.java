/*
 * Reacts to the policy-updated and config-updated broadcast actions by flagging the owner's
 * about-preferences fragment for refresh. It gives the fragment's list a default item animator
 * when the list exists, then refreshes its preferences. Other actions are ignored, and so is every
 * broadcast while owner is null.
 */
package com.solmetro.utils.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.AboutPreferencesFragment;

/**
 * Receives config or policy updates and refreshes the owner's preference list.
 */
public class GDConfigUpdatedReceiver extends BroadcastReceiver {
    public ConfigUpdateListener owner;

    public interface ConfigUpdateListener {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (owner == null) {
            return;
        }
        String action = intent.getAction();

        if ("com.solmetro.gcs.intents.GD_POLICY_UPDATED".equals(action) || "com.solmetro.gcs.intents.GD_CONFIG_UPDATED".equals(action)) {
            // owner is cast to app.settings.ConfigUpdateListener to reach the fragment, so an
            // owner of any other type throws ClassCastException here.
            AboutPreferencesFragment fragment = ((app.settings.ConfigUpdateListener) owner).fragment;
            fragment.needsRefresh = true;
            RecyclerView view = fragment.getListView();
            if (view != null) {
                view.setItemAnimator(new DefaultItemAnimator());
            }
            fragment.refreshPreferences();
        }
    }
}
