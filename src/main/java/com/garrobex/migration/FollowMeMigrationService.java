/*
 * Runs the Follow-me step of a container migration as queued background work. onHandleWork acts
 * only on the MIGRATE_FOLLOW_ME action. When the app is authorized it calls completeMigration
 * directly; otherwise it submits a MigrationStarter holding this service. completeMigration
 * records the completion flag and a timestamp in the migration preferences. Then, if the store
 * reports the migration complete, it asks FollowMeManager to sync its settings asynchronously,
 * with a callback built from the manager and the preferences.
 */
package com.garrobex.migration;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.JobIntentService;

import app.gcs2.AppLog;
import app.gcs2.ServiceLocator;
import app.followme.FollowMeManager;
import b.a.migration.MigrationCallback;
import b.a.migration.MigrationConfig;
import b.a.migration.MigrationPreferences;
import b.a.migration.MigrationStarter;

import com.solmetro.utils.Application;

public class FollowMeMigrationService extends JobIntentService {
    public static final String LOG_TAG = FollowMeMigrationService.class.getName();

    /**
     * Created once per service instance from Application.secureContext. completeMigration reads
     * and writes all of its migration state through this store.
     */
    public final MigrationPreferences migrationStore;

    public FollowMeMigrationService() {
        this.migrationStore = new MigrationPreferences(Application.secureContext);
    }

    @Override
    public void onHandleWork(Intent intent) {
        // Intents with any other action are ignored without logging.
        if ("com.garrobex.gcs.MIGRATE_FOLLOW_ME".equals(intent.getAction())) {
            if (Application.isAuthorized()) {
                completeMigration();
            } else {
                AppLog.logVerboseMessage(this, LOG_TAG, "Received migration request when app is locked, waiting for unlock...");
                Application.submitTask(new MigrationStarter(this));
            }
        }
    }

    public final void completeMigration() {
        // The flag and the timestamp are written through two separate editors, each applied on its
        // own, before isMigrationCompleted is checked.
        SharedPreferences.Editor editor1 = migrationStore.getPreferences().edit();
        editor1.putBoolean("ContainerMigrationCompleted", true);
        editor1.apply();

        SharedPreferences.Editor editor2 = migrationStore.getPreferences().edit();
        editor2.putLong("ContainerMigrationCompletedTimestamp", System.currentTimeMillis());
        editor2.apply();
        if (migrationStore.isMigrationCompleted()) {
            AppLog.logErrorMessage(this, LOG_TAG, "Post migration handling required.");
            MigrationConfig config = new MigrationConfig(migrationStore, ServiceLocator.get(FollowMeManager.class));
            AppLog.logWarningMessage(this, LOG_TAG, "Handling Follow-me migration...");
            FollowMeManager manager = config.contextHolder;
            MigrationConfig.ContextHolder managerAction = new MigrationConfig.ContextHolder(manager);
            MigrationConfig.PreferencesHolder preferencesAction = new MigrationConfig.PreferencesHolder(config.preferences);
            manager.syncSettingsAsync(new MigrationCallback(managerAction, preferencesAction));
        } else {
            AppLog.logErrorMessage(this, LOG_TAG, "Post migration handling not required.");
        }
    }
}
