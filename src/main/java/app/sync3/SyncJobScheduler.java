/*
 * Schedules the periodic background sync job under a fixed job id, requiring any network and using
 * a period read from the sync_settings_timeout setting. reschedule cancels a pending job with that
 * id before scheduling again, so the new period replaces the old one. The launcher and helper are
 * held for callers, and SyncSettingsStore reaches the launcher through this object.
 */
package app.sync3;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import app.artifex.AppSettings;
import app.followme.FollowMeManager;
import app.gcs2.AppLog;

import com.garrobex.service.SyncJob;

public class SyncJobScheduler {
    public final Context context;
    public final ForegroundSyncLauncher foregroundSyncService;
    public final FollowMeManager syncHelper;

    public final JobScheduler jobScheduler;
    public final SyncTimeoutSettings syncSettings;

    public SyncJobScheduler(Context context, SyncTimeoutSettings syncSettings, ForegroundSyncLauncher foregroundSyncService, FollowMeManager syncHelper) {
        this.context = context;
        this.foregroundSyncService = foregroundSyncService;
        this.syncHelper = syncHelper;
        this.jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        this.syncSettings = syncSettings;
    }

    public void reschedule() {
        // getPendingJob returns null when no job with id 18 is scheduled, so cancel runs only for
        // an existing job.
        boolean started = jobScheduler.getPendingJob(18) != null;
        if (started) {
            jobScheduler.cancel(18);
            AppLog.logWarningMessage(this, "synk", "Canceled background sync job");
        }

        scheduleJob();
    }

    public final void scheduleJob() {
        // setPeriodic takes milliseconds, and the platform clamps periods below its minimum;
        // SyncTimeoutSettings.ensureMinimumTimeout enforces the same floor of 900000 ms in the
        // stored setting.
        final JobInfo jobInfo =
                new JobInfo.Builder(18, new ComponentName(context, SyncJob.class))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setPeriodic(AppSettings.getLongSetting("sync_settings_timeout"))
                        .build();

        // schedule replaces any job with the same id and returns RESULT_SUCCESS or RESULT_FAILURE;
        // a failure is only logged, at info level.
        int jobResult = jobScheduler.schedule(jobInfo);
        if (jobResult == JobScheduler.RESULT_SUCCESS) {
            AppLog.logWarningMessage(this, "synk", "Successfully scheduled background sync job");
        } else {
            AppLog.logInfoMessage(this, "synk", "Failed to scheduled background sync job");
        }
    }
}
