/*
 * Job service that checks authorization, then requests the sync on a background thread. Returning
 * true tells the scheduler the work continues until jobFinished is called, while false means it is
 * already done. Each path calls jobFinished without asking for a reschedule.
 */
package com.garrobex.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.gcs2.AppConstants;
import app.gcs2.AppLog;
import app.gcs2.ServiceLocator;
import app.sync3.SyncTimeoutSettings;

import com.garrobex.account.AccountManager;
import com.garrobex.sync.SyncUtilities;
import com.solmetro.utils.Application;

/**
 * A job that requests a sync while the app is authenticated. Categories are synced as well when the last
 * category sync is more than 18 hours old.
 */
public class SyncJob extends JobService {

    /**
     * Only its context field is used, to open the SYNC_PREFS preferences.
     */
    public final SyncTimeoutSettings appContext = ServiceLocator.get(SyncTimeoutSettings.class);

    public static final int DEFAULT_FLAGS = 0;

    @Override
    public boolean onStartJob(final JobParameters params) {
        AppLog.logErrorWithTag(this, "synk", "Started sync job");
        boolean result;
        if (Application.isAuthorized()) {
            AppLog.logErrorWithTag(this, "synk", "App authenticated, requesting sync");
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // Authorization is checked again because it can change before the background
                    // task runs.
                    if (Application.isAuthorized()) {
                        // Get last category sync time in milliseconds
                        final SharedPreferences prefs = appContext.context.getSharedPreferences("SYNC_PREFS", Context.MODE_PRIVATE);
                        final long lastUpdate = prefs.getLong("LAST_CATEGORY_SYNC_TIME", 0L);
                        // Only perform a category sync if more than 18 hours passed since the last one
                        final long difference = System.currentTimeMillis() - lastUpdate;
                        // 64,800,000 ms is 18 hours. For example, a sync 20 hours ago gives
                        // 72,000,000, which exceeds the limit, so categories are requested. A
                        // missing key reads as 0, which makes the difference huge. A negative
                        // difference from a clock set back also forces a category sync.
                        boolean needCategories = (difference < 0L) || (difference > 64800000L);

                        if (SyncUtilities.requestSync(AccountManager.getAndroidAccount(), AppConstants.getSyncAuthority(), false, needCategories)) {
                            AppLog.logErrorMessage(SyncJob.this, "synk", "Successfully requested sync from sync job");
                            // The timestamp is saved only after a successful request, so a failed
                            // request retries categories on the next run.
                            if (needCategories) {
                                final SharedPreferences.Editor editor = prefs.edit();
                                editor.putLong("LAST_CATEGORY_SYNC_TIME", System.currentTimeMillis());
                                editor.apply();
                            }
                        }
                    }

                    // Reached whether or not a sync was requested. false asks the scheduler not to
                    // reschedule.
                    jobFinished(params, false);
                }
            });
            result = true;
        } else {
            AppLog.logVerbose(this, "Application not authenticated, sync can't be requested");
            result = false;
            jobFinished(params, false);
        }
        return result;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false tells the scheduler not to reschedule the job if it is stopped early.
        return false;
    }
}
