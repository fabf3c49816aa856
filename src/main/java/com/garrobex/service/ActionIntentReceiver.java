/*
 * Receives broadcasts and, for the quit action only, runs the shutdown taken from the service
 * locator with the application context. Any other action is ignored.
 */
package com.garrobex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.gcs2.ServiceLocator;

import com.solmetro.utils.Shutdown;

/**
 * Handles the 'com.garrobex.intent.constants.action.quit' action sent by the quit button
 * of the foreground notification.
 */
public class ActionIntentReceiver extends BroadcastReceiver {

    /**
     * Looked up once, when the receiver object is constructed, before onReceive runs.
     */
    public final Shutdown shutdown = ServiceLocator.get(Shutdown.class);

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.garrobex.intent.constants.action.quit".equals(action)) {
            // Uses the application context rather than the receiver context, which is meant for
            // the duration of onReceive.
            shutdown.execute(context.getApplicationContext());
        }
    }
}
