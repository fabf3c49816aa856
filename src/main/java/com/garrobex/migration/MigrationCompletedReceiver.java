/*
 * Listens for the container-migration-completed broadcast and, for that action only, enqueues a
 * MIGRATE_FOLLOW_ME intent to FollowMeMigrationService as JobIntentService work. Null intents and
 * other actions are ignored.
 */
package com.garrobex.migration;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import app.gcs2.AppLog;

import com.solmetro.utils.Application;

public class MigrationCompletedReceiver extends BroadcastReceiver {
    public static final String LOG_TAG = MigrationCompletedReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && "com.solmetro.gd.CONTAINER_MIGRATION_COMPLETED".equals(intent.getAction())) {
            AppLog.logWarningMessage(this, LOG_TAG, "Received migration completed intent.");
            final Intent fmMigrationIntent = new Intent(Application.secureContext, FollowMeMigrationService.class);
            fmMigrationIntent.setAction("com.garrobex.gcs.MIGRATE_FOLLOW_ME");
            // JobIntentService requires every enqueue for the same service to use the same job ID,
            // which here is 16.
            JobIntentService.enqueueWork(context,
                    new ComponentName(context, FollowMeMigrationService.class),
                    16,
                    fmMigrationIntent);
        }
    }
}
