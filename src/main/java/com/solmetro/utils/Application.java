/*
 * Sets up the process for the tasks and notes apps and reacts to the container's lifecycle
 * callbacks. onCreate registers services in ServiceLocator, picks the app type from the package
 * name, wires time zones, logging, activity tracking and notification channels, and registers this
 * object as the GDStateListener. onAuthorized runs its main block once per process: it decides
 * whether logging is enabled from the user's domain, releases work held until authorization, runs
 * any pending data reset and schedules sync. Work is held in two ways: submitTask passes a flag to
 * AwaitThenRunTask, and runAfterAuthenticated queues on taskQueue until onAuthorized drains it.
 * The static helpers read values from the application config map and from policies.
 */
package com.solmetro.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import app.artifex.AppSettings;
import adal.ui.AdalLogger;
import adal.ui.AdalPrefs;
import app.analytics.AnalyticsHolder;
import app.core.api.GcsApi;
import app.followme.FollowMeEndpoint;
import app.followme.FollowMeManager;
import app.notification.NotificationChannels;
import app.notification.channel.ChannelSettingsHolder;
import app.cleanup.AccessTempCleaner;
import app.cleanup.Clearable;
import app.cleanup.DataDirCleaner;
import app.cleanup.FileDirCleaner;
import app.cleanup.FileFactory;
import app.cleanup.ResetManager;
import app.cleanup.SharedPrefsCleaner;
import app.io.FileStorage;
import app.io.SecureFileStorage;
import app.sync3.ForegroundSyncLauncher;
import app.sync3.SyncJobScheduler;
import app.sync3.SyncSettingsStore;
import app.sync3.SyncTimeoutSettings;
import app.theme.picker.ThemeDefaultResetter;
import app.theme.picker.ThemeManager;
import app.diagnostics.DiagsManager;
import app.libs.gcs.ActivityCounter;
import app.gcs2.AppConstants;
import app.gcs2.AppLog;
import app.libs.gcs.AppServersLoader;
import app.gcs2.AuthTaskRunner;
import app.gcs2.AwaitThenRunTask;
import app.gcs2.CancelNotificationsTask;
import app.gcs2.ClearDataTask;
import app.libs.gcs.GcsApiImpl;
import app.gcs2.GcsException;
import app.gcs2.KillProcessTask;
import app.libs.gcs.PerfSettings;
import app.gcs2.PrefsStore;
import app.gcs2.ReleaseTokenTask;
import app.gcs2.ServiceLocator;
import app.gcs2.ShutdownSyncTask;
import app.gcs2.TaskWatchdog;
import app.gcs2.TokenMessageHandler;
import app.gcs2.TrustedDomains;
import app.gcs2.UiStartTask;
import email.concurrent.NamedThreadFactory;
import store.keyvalue.EntryStore;
import store.keyvalue.FlaggedSyncStateStore;
import store.keyvalue.KeyValueDatabaseHelper;
import store.keyvalue.KeyValueDatabaseReset;
import store.keyvalue.SyncStateStore;
import app.gcs.policy.PolicyManager;
import app.gcs.policy.PolicyReader.AttachmentPolicy;
import io.file.XmlMapCodec;
import io.file.XmlMapCodecImpl;
import io.file.XmlContext;
import app.libs.gcs.xml.XmlUtils;
import app.launcher.AuthorizationManager;
import app.launcher.LaunchpadButtonManager;
import app.filter.ActivityFilter;
import app.filter.ActivityListFilter;
import app.filter.ActivityTracker;
import app.filter.CompositeActivityFilter;
import app.libs.launcher.ui.config.LauncherFlags;
import launcher.util.DebugFlags;
import launcher.util.LauncherLog;
import app.shared.services.CommonServices;
import app.versions.VersionsTracker;

import com.garrobex.extendedsync.ExtendedSyncStatusTracker;
import com.garrobex.migration.MigrationCompletedReceiver;
import com.solmetro.diagnostics.DiagsApi;
import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDStateListener;
import com.solmetro.gd.file.File;
import com.solmetro.gd.ndkproxy.GDLog;
import com.microsoft.aad.adal.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

import net.danlew.android.joda.ResourceZoneInfoProvider;
import net.danlew.android.joda.TimeZoneChangedReceiver;

import org.joda.time.DateTimeZone;
import io.file.StreamUtils;
import io.file.StreamUtilsImpl;

/**
 * Application class for tasks and notes apps.
 */
public class Application extends android.app.Application implements GDStateListener {
    /**
     * Uses the fully qualified class name, so log entries tagged with it name this package and
     * class.
     */
    public static final String LOG_TAG = Application.class.getName();

    /**
     * Both defaults work out to 10 * 60 * 1000 = 600000 milliseconds.
     */
    public static final long defaultTimeoutMillis = TimeUnit.MINUTES.toMillis(10L);

    public static final long defaultIntervalMillis = TimeUnit.MINUTES.toMillis(10L);

    /**
     * Built in onCreate from the application context; getSharedPreferences and the sync launcher
     * calls in onAuthorized use it, so neither may run before onCreate.
     */
    public static SecureContextWrapper secureContext;

    /**
     * This application, set first thing in onCreate.
     */
    public static Application instance;

    /**
     * These two are static finals, so they stay strongly reachable for the life of the class. The
     * WeakReference wrappers added to the Shutdown callbacks in onCreate are therefore not cleared
     * by garbage collection.
     */
    public static final Runnable shutdownRunnable = ShutdownSyncTask.INSTANCE;
    public static final Runnable shutdownCallback = CancelNotificationsTask.INSTANCE;

    //
    // common application state
    //

    public static Map<String, Object> applicationConfig;

    /**
     * authorized and uiLocked are flipped with compareAndSet, so each transition's work and
     * broadcast happen once per change, even if callbacks repeat. uiLocked starts true because the
     * UI is locked until the first onAuthorized.
     */
    public static final AtomicBoolean authorized = new AtomicBoolean();
    /**
     * Starts true: the UI counts as locked until the first onAuthorized, which clears it and sends
     * the unlocked broadcast.
     */
    public static final AtomicBoolean uiLocked = new AtomicBoolean(true);
    public static final AtomicBoolean wiped = new AtomicBoolean();
    public static final AtomicBoolean jodaInitCalled = new AtomicBoolean();

    /**
     * Has a count of one and is counted down once, in onAuthorized. After that, every await on it
     * returns at once for the rest of the process.
     */
    public static final CountDownLatch authenticatedLatch = new CountDownLatch(1);

    /**
     * Instance flag, so the initial policy load in onAuthorized happens once per Application
     * object; later changes arrive through onUpdatePolicy.
     */
    public boolean policyLoaded = false;

    /**
     * Application's start time
     */
    public static long startTimeMillis;

    /**
     * Shared between runAfterAuthenticated and onAuthorized. A non-null tasks list means tasks are
     * still being queued, and null means authorization has been seen.
     */
    public static final AuthTaskRunner taskQueue = new AuthTaskRunner();
    
    /**
     * <TRUE> if the current GD-user's domain is friendly,
     * <FALSE> if user belongs to unknown domain;
     * Nullable: may be <CODE>null</CODE> if we haven't yet detected whether the domain is friendly/unknown one.
     */
    public static Boolean isFriendlyDomain = null;
    
    @Override
        public SharedPreferences getSharedPreferences(String prefsName, int mode) {
        // Both conditions must hold to use the secure store. Before authorization, or for a name
        // missing from the allowedPrefs set filled in onCreate, the platform's plain preferences
        // are returned.
        if (isAuthorized() && SecureContextWrapper.allowedPrefs.contains(prefsName)) {
            return secureContext.getSharedPreferences(prefsName, mode);
        } else {
            return super.getSharedPreferences(prefsName, mode);
        }
    }


    public static Future<?> submitTask(final Runnable task) {
        // The flag is true only when the caller is on the main thread. It is passed to
        // AwaitThenRunTask, which gets it along with the task on the executor.
        final boolean awaitAuthentication = Looper.getMainLooper().equals(Looper.myLooper());
        return executor.submit(new AwaitThenRunTask(awaitAuthentication, task));
    }

    /**
     * Schedules <em>task</em> to be run once authorization is complete: before the initial
     * GDStateListener.onAuthorized() the task is queued, afterwards it is submitted right away.
     *
     * @param task Task to be scheduled
     * @param completeOnTimeout <TRUE> if the <em>task</em> should be considered completed once a timeout is reached
     */
    public static void runAfterAuthenticated(final Runnable task, boolean completeOnTimeout) {
        synchronized (taskQueue) {
            // The inner-class instance is bound to taskQueue, and the lock is held while it is
            // built, queued or submitted.
            AuthTaskRunner.AuthenticatedTask queuedTask = taskQueue.new AuthenticatedTask(task, completeOnTimeout);
            // A non-null tasks list means onAuthorized has not drained the queue yet. Holding
            // the taskQueue lock across both the check and the add means no task can slip in
            // between the drain and the switch to direct submission.
            if (taskQueue.tasks != null) {
                AppLog.logWarningFormat(taskQueue.lock, "libgcs", "Queue: %s", queuedTask);
                // Inserting at index 0 puts the newest task first. If A is queued and then B, the
                // list is [B, A], so onAuthorized submits B before A.
                taskQueue.tasks.add(0, queuedTask);
            } else {
                AppLog.logWarningFormat(taskQueue.lock, "libgcs", "Submit: %s", queuedTask);
                AuthTaskRunner.EXECUTOR.submit(queuedTask);
            }
        }
    }

    public static boolean isAuthorized() {
        return authorized.get();
    }

    public Collection<Class> getRegisteredClasses() {
        return new ArrayList<>();
    }


    @Override
    public void onAuthorized() {
        AppLog.logError(this, "gp-lifecycle", "onAuthorized");

        AuthorizationManager.getInstance().setAuthorized(true);

        // Only the first call per process gets past this check, so the reset, sync scheduling and
        // queue drain below happen once, even if the container authorizes again after a lock.
        if (authorized.compareAndSet(false, true)) {
            final Shutdown shutdown = ServiceLocator.getService(Shutdown.class);

            final PrefsStore prefsStore = ServiceLocator.getService(PrefsStore.class);
            // -1 is the "absent" marker. Any stored time is logged once and removed, so it is
            // reported on one authorization only.
            long time = prefsStore.preferences.get().getLong("lastQuitByUserTime", -1L);
            if (time != -1L) {
                AppLog.logWarningMessage(shutdown, "libgcs", "User previously quit @ " + new Date(time));
                prefsStore.removePreference("lastQuitByUserTime");
            }

            Intent intent = new Intent("com.solmetro.gcs.intents.GD_AUTH_COMPLETE");
            // setPackage limits delivery to receivers inside this app.
            sendBroadcast(intent.setPackage(getPackageName()));

            final PrefsStore preferences = ServiceLocator.getService(PrefsStore.class);
            // The gcsWiped preference is written by onWiped before the process is killed. Seeing
            // it here on the next authorization clears the in-memory wiped flag.
            if (preferences.getBoolean("gcsWiped")) {
                wiped.set(false);
                preferences.removePreference("gcsWiped");
            }

            boolean isUserInFriendlyDomain = false;
            // isFriendlyDomain is static, so once it is set the lookup is skipped. If no domain
            // can be extracted, it stays null and logging stays off.
            if (isFriendlyDomain == null) {
                // our domain is not detected yet, detect it now
                String userId = getConfigUserId();
                String userDomain;
                if (userId != null && userId.split("@").length == 2) {
                    userDomain = userId.split("@")[1].trim();
                } else {
                    userDomain = null;
                }
                if (userDomain != null) {
                    isUserInFriendlyDomain = false;
                    for(String d : TrustedDomains.trustedDomains) {
                        // A domain matches when it equals a trusted domain or is a subdomain of
                        // it. With "example.com" trusted, "mail.example.com" matches through the
                        // ".example.com" suffix, but "badexample.com" does not.
                        if(userDomain.equals(d) || userDomain.endsWith("." + d)) {
                            isUserInFriendlyDomain = true;
                            break;
                        }
                    }
                    if (isUserInFriendlyDomain) {
                        AppLog.logWarningMessage(Application.class, "libgcs", "User is in friendly domain");
                        isFriendlyDomain = true;
                    } else {
                        isFriendlyDomain = false;
                    }
                }
            }
            else {
                // we know whether our domain is friendly or not from the previous launch, just get this value
                isUserInFriendlyDomain = isFriendlyDomain;
            }

            // logging is enabled only inside a friendly domain
            AppLog.enabled = isUserInFriendlyDomain;
            // Logged through logError, presumably so the outcome is recorded whether logging was
            // just switched on or off.
            AppLog.logError(AppLog.class, "libgcs", "Setting isFriendly to " + AppLog.enabled);

            // Counted down before the queued tasks are submitted, so threads awaiting the latch
            // are released no later than the drained tasks start.
            authenticatedLatch.countDown();

            // submit the tasks queued before authentication
            synchronized (taskQueue) {
                if (taskQueue.tasks != null) {
                    AppLog.logWarningMessage(taskQueue.lock, "libgcs", "onAuthenticated");
                    // The tasks are copied before the tasks list is set to null, so
                    // runAfterAuthenticated calls from now on submit directly. The latch is
                    // sized to exactly the drained count for the watchdog.
                    ArrayList<AuthTaskRunner.AuthenticatedTask> tasks = new ArrayList<>(taskQueue.tasks);
                    taskQueue.tasks.clear();
                    taskQueue.tasks = null;
                    // Sizing the latch to the drained count lets the watchdog thread wait for
                    // exactly those tasks; with zero tasks the latch is already open.
                    taskQueue.latch = new CountDownLatch(tasks.size());
                    for (AuthTaskRunner.AuthenticatedTask queuedTask : tasks) {
                        AppLog.logWarningFormat(taskQueue.lock, "libgcs", "Submitting task: %s", queuedTask);
                        AuthTaskRunner.EXECUTOR.submit(queuedTask);
                    }
                    // The watchdog gets the same list that was submitted, so it tracks just the
                    // tasks drained here, not ones submitted directly later.
                    new NamedThreadFactory("RunAfterAuthenticatedWatchdog")
                            .newThread(new TaskWatchdog(taskQueue, tasks)).start();
                }
            }

            final ResetManager resetManager = ServiceLocator.getService(ResetManager.class);

            // The reset runs when either flag is set, and resetInProgress is claimed atomically so
            // a reset already running elsewhere is not started a second time.
            if ((resetManager.config.getBoolean("appDataReset") || resetManager.config.getBoolean("gcsWiped"))
                    && resetManager.resetInProgress.compareAndSet(false, true)) {
                AppLog.logWarningMessage(resetManager, "data-reset", "Data reset requested!");
                for (Object clearable : resetManager.clearables) {
                    ((Clearable) clearable).clear();
                }

                // prepare a new numbered sub directory of the clear data root
                final DataDirCleaner dataDirCleaner = resetManager.dataDirCleaners;
                // The root is created only when missing. If creating it fails, the numbered
                // subdirectory step is skipped, but the secure store move below is still tried.
                if (!dataDirCleaner.fileFabric.createFile("/_cleardata").exists()
                        && !dataDirCleaner.fileFabric.createFile("/_cleardata").mkdirs()) {
                    AppLog.logNoticeMessage(dataDirCleaner, "data-reset",
                            "Clear data root doesn't exist and couldn't be created.");
                } else {
                    // Subdirectories are numbered so each reset gets a fresh one. With "1", "3"
                    // and "tmp" present, maxIndex ends at 3, "tmp" is logged, and the new
                    // directory is "4".
                    String[] dirNames = dataDirCleaner.fileFabric.createFile("/_cleardata").list();
                    int maxIndex = 0;
                    if (dirNames != null) {
                        for (String dirName : dirNames) {
                            try {
                                int index = Integer.parseInt(dirName);
                                if (maxIndex < index) {
                                    maxIndex = index;
                                }
                            } catch (NumberFormatException e) {
                                AppLog.logInfoFormat(dataDirCleaner, "data-reset",
                                        "Unexpected clear data folder name: %s", e.getMessage());
                            }
                        }
                    }
                    // An empty or unreadable root leaves maxIndex at 0, so the first directory is
                    // "1".
                    int nextIndex = maxIndex + 1;
                    dataDirCleaner.dataDir = new File("/_cleardata", String.valueOf(nextIndex));
                    AppLog.logError(dataDirCleaner, "data-reset", "Created clear " + nextIndex + " data dir");
                    if (!dataDirCleaner.dataDir.mkdirs()) {
                        AppLog.logNoticeMessage(dataDirCleaner, "data-reset", "Can't prepare folder for clearing data");
                    }
                }

                // move the secure store into the clear data sub directory
                File toRename = (File) ((FileDirCleaner) resetManager.dataDirCleaners).fileFabric
                        .createFile("/securestore");
                // The store is moved by rename rather than deleted. If the move fails it stays in
                // place and only a log entry records it.
                if (toRename.exists() && toRename.isDirectory()) {
                    java.io.File clearDataSubDir = resetManager.dataDirCleaners.dataDir;
                    String name = toRename.getName();
                    if (toRename.renameTo(new File((File) clearDataSubDir, name))) {
                        AppLog.logWarningMessage(resetManager, "data-reset",
                                "Successfully moved " + toRename.getName() + " to clear data");
                    } else {
                        AppLog.logInfoMessage(resetManager, "data-reset",
                                "Cannot move " + toRename.getName() + " to clear data");
                    }
                }
                resetManager.config.removePreference("appDataReset");
                resetManager.config.removePreference("gcsWiped");
            }

            // Runs on every first authorization, whether or not a reset was done above, and hands
            // the reset manager to ClearDataTask off the calling thread.
            AsyncTask.execute(new ClearDataTask(resetManager));

            AsyncTask.execute(() -> AccessTempCleaner.INSTANCE.clear());

            SyncTimeoutSettings syncTimeoutSettings = ServiceLocator.getService(SyncTimeoutSettings.class);
            // Runs before the job is scheduled, so the scheduler sees a timeout that
            // ensureMinimumTimeout has already adjusted.
            syncTimeoutSettings.ensureMinimumTimeout();

            SyncJobScheduler syncJobSchedulerService = ServiceLocator.getService(SyncJobScheduler.class);
            AppLog.logTraceMessage(syncJobSchedulerService, "synk", "Scheduling background sync job");
            // Job id 18 is checked first so an already pending background job is not scheduled
            // twice.
            if (syncJobSchedulerService.jobScheduler.getPendingJob(18) == null) {
                syncJobSchedulerService.scheduleJob();
            } else {
                AppLog.logError(syncJobSchedulerService, "synk", "Background sync job already scheduled");
            }

            ForegroundSyncLauncher foregroundSyncLauncher = ServiceLocator.getService(ForegroundSyncLauncher.class);
            // The persistent sync setting decides whether the foreground sync launcher is started
            // or stopped. Both use secureContext, which onCreate must have set.
            if (AppSettings.getBooleanSetting("sync_settings_persistent_sync")) {
                foregroundSyncLauncher.start(secureContext);
            } else {
                foregroundSyncLauncher.stop(secureContext);
            }
        }

        // Runs on every authorization, outside the once-only block, so each unlock after an
        // onLocked sends the unlocked broadcast again.
        if (uiLocked.compareAndSet(true, false)) {
            final Intent uiUnlockedIntent = new Intent("com.solmetro.gcs.intents.GD_UI_UNLOCKED");
            sendBroadcast(uiUnlockedIntent.setPackage(getPackageName()));
        }

        // The policy is read directly once; later policy changes come through onUpdatePolicy.
        if (!policyLoaded) {
            final Map<String, Object> applicationPolicy = GDAndroid.getInstance().getApplicationPolicy();
            PolicyManager.getInstance().setPolicies(applicationPolicy);
            policyLoaded = true;
        }
    }

    @Override
    public void onCreate() {
        AppLog.logError(this, "gp-lifecycle", "onCreate");
        // Set before super.onCreate and before any service setup, so code reached during startup
        // can already use Application.instance.
        instance = this;
        super.onCreate();

        new ThemeManager().getTheme(this).applyTheme();


        // The container is initialized before secureContext is created and before any
        // ServiceLocator registration.
        GDAndroid.getInstance().applicationInit(this);

        final FileStorage secureFileStorage = new SecureFileStorage();
        ServiceLocator.services.put(FileStorage.class, secureFileStorage);

        // From here on, services are given the wrapped context rather than the raw application
        // context.
        secureContext = new SecureContextWrapper(getApplicationContext());
        final Context applicationContext = secureContext.getApplicationContext();

        if (applicationContext != null) {
            String currentPackage = applicationContext.getPackageName();
            // Detection is by substring: "notes" is tested first, so a package containing both
            // words counts as NOTES. A package with neither, or a null context, gives UNKNOWN, an
            // empty package and the id "unknown".
            if (currentPackage.contains("notes")) {
                AppConstants.appType = AppConstants.AppType.NOTES;
            } else if (currentPackage.contains("tasks")) {
                AppConstants.appType = AppConstants.AppType.TASKS;
            } else {
                AppConstants.appType = AppConstants.AppType.UNKNOWN;
            }
        } else {
            AppConstants.appType = AppConstants.AppType.UNKNOWN;
        }

        // Set application package name and Id
        if (AppConstants.appType == AppConstants.AppType.TASKS) {
            AppConstants.appPackage = "com.solmetro.exchange.tasks";
            AppConstants.appId = "tasks_app";
        } else if (AppConstants.appType == AppConstants.AppType.NOTES) {
            AppConstants.appPackage = "com.solmetro.exchange.notes";
            AppConstants.appId = "notes_app";
        } else {
            AppConstants.appPackage = "";
            AppConstants.appId = "unknown";
        }

        startTimeMillis = System.currentTimeMillis();

        // The guard keeps the time zone provider and the TIMEZONE_CHANGED receiver from being
        // installed twice in one process. If the zone data cannot be read, startup fails here.
        if (jodaInitCalled.compareAndSet(false, true)) {
            try {
                final ResourceZoneInfoProvider zoneInfoProvider = new ResourceZoneInfoProvider(this);
                DateTimeZone.setProvider(zoneInfoProvider);
            } catch (IOException e) {
                throw new RuntimeException("Could not read ZoneInfoMap. You are probably using Proguard wrong.", e);
            }

            getApplicationContext().registerReceiver(new TimeZoneChangedReceiver(),
                    new IntentFilter("android.intent.action.TIMEZONE_CHANGED"));
        }

        // Registered now because ResetManager, built further down, fetches Shutdown back from
        // ServiceLocator.
        final Shutdown shutdown = new Shutdown();
        ServiceLocator.services.put(Shutdown.class, shutdown);

        // These names are what getSharedPreferences checks, so after authorization only these
        // preference files go through the secure context.
        SecureContextWrapper.allowedPrefs.add("com.microsoft.aad.adal.cache");
        SecureContextWrapper.allowedPrefs.add("Diags");
        SecureContextWrapper.allowedPrefs.add("FollowMeMigrationPreferences");
        SecureContextWrapper.allowedPrefs.add("EXCHANGE_PREFS");
        SecureContextWrapper.allowedPrefs.add("generalPreferences");

        ServiceLocator.services.put(AttachmentPolicy.class, new AttachmentPolicy() {
        });

        AdalPrefs.appContext = this;
        final Logger logger = Logger.getInstance();
        logger.setAndroidLogEnabled(false);
        logger.setExternalLogger(new AdalLogger());

        ServiceLocator.services.put(FollowMeManager.class, new FollowMeManager(secureContext, new FollowMeEndpoint()));

        // key-value stores sharing one database helper
        final KeyValueDatabaseHelper databaseHelper = new KeyValueDatabaseHelper(secureContext);
        ServiceLocator.services.put(SyncStateStore.class, new SyncStateStore(databaseHelper));
        ServiceLocator.services.put(FlaggedSyncStateStore.class, new FlaggedSyncStateStore(databaseHelper));
        ServiceLocator.services.put(EntryStore.AccountManagerStore.class,
                new EntryStore.AccountManagerStore(databaseHelper));
        ServiceLocator.services.put(EntryStore.FolderManagerStore.class,
                new EntryStore.FolderManagerStore(databaseHelper));
        ServiceLocator.services.put(ExtendedSyncStatusTracker.class, new ExtendedSyncStatusTracker(secureContext));

        // Defaults are set before the stored performance settings are restored and before any sync
        // service reads settings.
        AppSettings.setDefaultValues();

        // restore the stored performance settings
        try {
            // The stored value is Base64 text of a Java-serialized PerfSettings.Values. A decode
            // or read failure becomes GcsException, is logged and leaves PerfSettings.current as
            // it was; a missing value does the same without a log.
            final String serializedSettings = ServiceLocator.getService(PrefsStore.class).preferences.get()
                    .getString("perfSettings", null);
            Object deserializedSettings;
            if (serializedSettings != null) {
                try {
                    byte[] bytes = Base64.decode(serializedSettings, Base64.NO_WRAP);
                    ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
                    deserializedSettings = new ObjectInputStream(stream).readObject();
                } catch (IOException | ClassNotFoundException e) {
                    throw new GcsException(e);
                }
            } else {
                deserializedSettings = null;
            }
            // If the stored object is some other class, this cast throws ClassCastException, which
            // the GcsException catch does not handle.
            final PerfSettings.Values perfSettings = (PerfSettings.Values) deserializedSettings;
            if (perfSettings != null) {
                PerfSettings.current = perfSettings;
            }
        } catch (GcsException e) {
            AppLog.logError(PerfSettings.class, "libgcs", "Can't load settings", e);
        }

        ServiceLocator.services.put(CommonServices.class, new CommonServices());
        ServiceLocator.services.put(StreamUtils.class, new StreamUtilsImpl());
        ServiceLocator.singletons.put(GcsApi.class, GcsApiImpl.INSTANCE);

        final XmlUtils xmlUtils = new XmlUtils();
        // The named-service map is written under the ServiceLocator class lock, unlike the other
        // maps here.
        synchronized (ServiceLocator.class) {
            ServiceLocator.namedServices.put("xmlUtilsApi", xmlUtils);
        }
        ServiceLocator.services.put(XmlMapCodec.class, new XmlMapCodecImpl(new XmlContext()));

        ServiceLocator.services.put(DiagsApi.class, DiagsManager.instance);
        ServiceLocator.services.put(Gson.class, new Gson());
        ServiceLocator.providers.put(VersionsTracker.class, UiStartTask.INSTANCE);

        final ForegroundSyncLauncher foregroundSyncLauncher = new ForegroundSyncLauncher();
        ServiceLocator.services.put(ForegroundSyncLauncher.class, foregroundSyncLauncher);

        final SyncTimeoutSettings syncTimeoutSettings = new SyncTimeoutSettings(secureContext);
        ServiceLocator.services.put(SyncTimeoutSettings.class, syncTimeoutSettings);
        
        final FollowMeManager followMeManager = ServiceLocator.getService(FollowMeManager.class);
        // The scheduler is built from the timeout settings, launcher and FollowMe manager
        // registered just above, so those registrations must come first. The same instance also
        // backs the "sync_settings" handler.
        final SyncJobScheduler syncAgent = new SyncJobScheduler(secureContext, syncTimeoutSettings, foregroundSyncLauncher, followMeManager);
        followMeManager.handlers.put("sync_settings", new SyncSettingsStore(syncAgent));
        
        ServiceLocator.services.put(SyncJobScheduler.class, syncAgent);

        // Each callback is added only while Shutdown is not already shutting down; the check is
        // repeated for each one.
        if (!shutdown.isShuttingDown()) {
            shutdown.callbacks.add(new WeakReference<>(shutdownRunnable));
        }
        if (!shutdown.isShuttingDown()) {
            shutdown.callbacks.add(new WeakReference<>(shutdownCallback));
        }

        // listen for the container migration completed intent
        IntentFilter filter = new IntentFilter("com.solmetro.gd.CONTAINER_MIGRATION_COMPLETED");
        GDAndroid.getInstance().registerReceiver(new MigrationCompletedReceiver(), filter);
        AppLog.logError(this, LOG_TAG, "Registered receiver for migration completed intent.");

        final PrefsStore prefs = ServiceLocator.getService(PrefsStore.class);
        final FileFactory fileFactory = new FileFactory();
        final FileDirCleaner newDirCleaners = new FileDirCleaner(
                secureContext,
                fileFactory);
        // The reset manager shares one FileFactory with its directory cleaner. Its clearables are
        // what onAuthorized clears, in registration order, when a reset is requested.
        final ResetManager resetManager = new ResetManager<>(
                secureContext,
                prefs,
                ServiceLocator.getService(Shutdown.class),
                newDirCleaners,
                fileFactory);
        resetManager.registerClearable(KeyValueDatabaseReset.INSTANCE);
        resetManager.registerClearable(SharedPrefsCleaner.INSTANCE);
        resetManager.registerClearable(AccessTempCleaner.INSTANCE);

        ServiceLocator.services.put(ResetManager.class, resetManager);

        ResetManager resetManager1 = ServiceLocator.getService(ResetManager.class);
        ThemeDefaultResetter themeDefaultResetter = new ThemeDefaultResetter();
        // Fetched back from ServiceLocator, so this is the same instance registered just above.
        resetManager1.immediateClearables.add(themeDefaultResetter);

        Intent intent = new Intent("com.solmetro.gcs.intents.GD_AUTH_PENDING");
        // Sent during startup to announce that authorization is pending; onAuthorized later sends
        // the matching AUTH_COMPLETE broadcast.
        sendBroadcast(intent.setPackage(getPackageName()));

        // loads the analytics holder
        final AnalyticsHolder analyticsHolder = AnalyticsHolder.INSTANCE;
        synchronized (AnalyticsHolder.class) {
        }

        // Set only after ResetManager, PrefsStore users, SyncJobScheduler and the other services
        // are registered, so callbacks arriving through this listener find what onAuthorized looks
        // up.
        GDAndroid.getInstance().setGDStateListener(this);

        // The base implementation returns an empty list; the list is handed to ActivityListFilter
        // with the Inclusive view mode.
        final Collection<Class> activityClasses = getRegisteredClasses();
        final LaunchpadButtonManager.ViewMode viewMode = LaunchpadButtonManager.ViewMode.Inclusive;

        final AuthorizationManager hostingAppManager = AuthorizationManager.getInstance();
        LauncherLog.logInfo(AuthorizationManager.class, "HostingApp initialized");
        hostingAppManager.context = this;
        LauncherFlags.verbose = false;

        final LaunchpadButtonManager launchpadButtonManager = new LaunchpadButtonManager();
        LaunchpadButtonManager.packageName = getPackageName();

        // look up the GD logging method, first by its short name
        try {
            try {
                // Looks up the declared method by its short name first. NoSuchMethodException here
                // is expected and just leads to the second lookup.
                LauncherLog.gdLogMethod = GDLog.class.getDeclaredMethod("a", int.class, String.class);
            } catch (NoSuchMethodException e) {
                // try the full name below
            }
            // The full name is tried only if the short name was not found. If both fail, the
            // generic exception below turns into a RuntimeException and onCreate fails.
            if (LauncherLog.gdLogMethod == null) {
                try {
                    LauncherLog.gdLogMethod = GDLog.class.getDeclaredMethod("DBGPRINTF", int.class, String.class);
                } catch (NoSuchMethodException e) {
                    // reported below
                }
            }
            final Method gdLogMethod = LauncherLog.gdLogMethod;
            if (gdLogMethod == null) {
                throw new Exception("GDLog logging method not found, cannot use GD logging");
            }
            // The method is made accessible because it is looked up with getDeclaredMethod and may
            // not be public.
            gdLogMethod.setAccessible(true);
        } catch (Exception e) {
            throw new RuntimeException("Cannot initialize GD logging: " + e);
        }

        new DebugFlags.Loader().execute(this);

        // The composite combines the registered-class filter with the shared ActivityTracker,
        // which is created only the first time and reused after that.
        final ActivityFilter[] filters = new ActivityFilter[2];
        filters[0] = new ActivityListFilter(activityClasses, viewMode);
        if (ActivityTracker.instance == null) {
            ActivityTracker.instance = new ActivityTracker();
        }
        filters[1] = ActivityTracker.instance;
        final ActivityFilter filter1 = new CompositeActivityFilter(filters);

        registerActivityLifecycleCallbacks(
                new LaunchpadButtonManager.ActivityTracker(launchpadButtonManager, filter1));

        final AppServers appServers = AppServers.instance;
        appServers.broadcastManager = LocalBroadcastManager.getInstance(this);
        appServers.handler = new Handler(Looper.getMainLooper());
        // The loader is submitted from onCreate on the main thread, so submitTask passes true to
        // AwaitThenRunTask.
        submitTask(new AppServersLoader(appServers, this));
        appServers.broadcastAction = "com.solmetro.gcs.intents.GEMS_APP_SERVERS_UPDATED";

        final GdAuthToken authToken = GdAuthToken.instance;
        authToken.tokenCallback = new GdAuthToken.TokenCallback();
        // Also submitted from the main thread, so the same true flag applies to ReleaseTokenTask.
        submitTask(new ReleaseTokenTask(authToken));
        authToken.handler = new Handler(Looper.getMainLooper(), new TokenMessageHandler(authToken));

        final AuthorizationManager authManager = AuthorizationManager.getInstance();
        LauncherLog.logInfo(AuthorizationManager.class, "HostingApp initialized");
        authManager.context = this;
        AuthorizationManager.getInstance().code = 54321;

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Each start or stop changes the count and restarts a 500 ms delay for message 1
                // under the counter's lock. The message fires 500 ms after the last change: a stop
                // followed by a start 200 ms later leaves one pending message and a net count
                // unchanged.
                final ActivityCounter counter = ActivityCounter.INSTANCE;
                synchronized (counter) {
                    counter.startedActivities++;
                    counter.removeMessages(1);
                    counter.sendEmptyMessageDelayed(1, 500L);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                final ActivityCounter counter = ActivityCounter.INSTANCE;
                synchronized (counter) {
                    // Mirror of onActivityStarted. Calling removeMessages before sending keeps at
                    // most one pending message 1.
                    counter.startedActivities--;
                    counter.removeMessages(1);
                    counter.sendEmptyMessageDelayed(1, 500L);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

        // Channels are created only when a NotificationManager is available, and both are placed
        // in the "general_group" group created first.
        ChannelSettingsHolder snap = new ChannelSettingsHolder();
        NotificationChannels channels = new NotificationChannels(this, snap);
        final NotificationManager notificationManager = channels.notificationManager;
        if (notificationManager != null) {
            String groupName = channels.getString(R.string.notification_group_general);
            notificationManager.createNotificationChannelGroup(new NotificationChannelGroup("general_group", groupName));

            String generalName = channels.getString(R.string.notification_channel_general);
            NotificationChannel generalChannel = new NotificationChannel("notification_channel_general", generalName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            generalChannel.setGroup("general_group");
            // The general channel uses default importance and the sound settings; the sync status
            // channel below uses minimum importance and the silent settings.
            channels.configureChannel(generalChannel, channels.channelSettings.soundChannelSettings);
            channels.notificationManager.createNotificationChannel(generalChannel);

            String syncStatusName = channels.getString(R.string.notification_channel_sync_status);
            NotificationChannel syncStatusChannel = new NotificationChannel("notification_channel_sync_status",
                    syncStatusName, NotificationManager.IMPORTANCE_MIN);
            syncStatusChannel.setGroup("general_group");
            channels.configureChannel(syncStatusChannel, channels.channelSettings.silentChannelSettings);
            channels.notificationManager.createNotificationChannel(syncStatusChannel);
        }
    }

    @Override
    public void onLocked() {
        AppLog.logError(this, "gp-lifecycle", "onLocked");
        AuthorizationManager.getInstance().setAuthorized(false);
        // The broadcast is sent only on an unlocked-to-locked change, so repeated onLocked calls
        // send one GD_UI_LOCKED. The authorized flag is not cleared here.
        if (uiLocked.compareAndSet(false, true)) {
            final Intent lockedIntent = new Intent("com.solmetro.gcs.intents.GD_UI_LOCKED");
            sendBroadcast(lockedIntent.setPackage(getPackageName()));
        }
    }

    @Override
    public void onUpdateConfig(Map<String, Object> map) {
        AppLog.logWarningFormat(this, "libgcs", "onUpdateConfig with %d entries", map.size());
        // The incoming map is copied and replaces the whole config, so isCopyPasteOn and the user
        // id getters see only the latest entries.
        applicationConfig = new HashMap<>(map);
        final Intent configUpdated = new Intent("com.solmetro.gcs.intents.GD_CONFIG_UPDATED");
        sendBroadcast(configUpdated.setPackage(getPackageName()));
    }

    @Override
    public void onUpdatePolicy(Map<String, Object> map) {
        AppLog.logError(this, "libgcs", "onUpdatePolicy");
        // Only HashMap instances are passed to PolicyManager; any other Map is ignored, but the
        // update broadcast is still sent.
        if (map instanceof HashMap) {
            AppLog.logError(this, "libgcs", "onUpdatePolicy=" + ((HashMap<String, Object>) map));
            PolicyManager.getInstance().setPolicies((HashMap<String, Object>) map);
        }

        final Intent policyUpdatedIntent = new Intent("com.solmetro.gcs.intents.GD_POLICY_UPDATED");
        sendBroadcast(policyUpdatedIntent.setPackage(getPackageName()));
    }

    @Override
    public void onUpdateServices() {
        AppLog.logError(this, "libgcs", "onUpdateServices");
    }

    @Override
    public void onUpdateEntitlements() {

    }

    @Override
    public void onWiped() {
        AppLog.logError(this, "data-reset", "onWiped received");
        wiped.set(true);

        final PrefsStore prefs = ServiceLocator.getService(PrefsStore.class);
        // Committed synchronously so the flag is on disk before the process is killed. The next
        // onAuthorized then sees gcsWiped and runs the data reset.
        prefs.preferences.get().edit().putBoolean("gcsWiped", true).commit();

        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if(notificationManager != null) {
            notificationManager.cancelAll();
        }

        // clearWipedState is an empty hook in this class and runs before the reset manager clears
        // data.
        clearWipedState();
        final ResetManager resetManager = ServiceLocator.getService(ResetManager.class);
        // authorized is cleared after the reset, so until then isAuthorized is still true and
        // getSharedPreferences keeps using the secure context.
        resetManager.resetData();
        authorized.set(false);

        AppLog.logWarningMessage(this, "data-reset", "Application wiped, kill it!");

        // The handler is created without a looper argument, so it uses the calling thread's looper
        // and kills the process 10000 ms after this call.
        new Handler().postDelayed(KillProcessTask.INSTANCE, TimeUnit.SECONDS.toMillis(10));
    }

    public void clearWipedState() {

    }

    public static String getVersionName(Context context) {
        String versionName;
        try {
            // Reads versionName for this package; if the package is not found, the fallback
            // resource string is returned instead.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.logInfoMessage(Application.class, LOG_TAG, "Could not get application version");
            versionName = context.getString(R.string.tasksnotesui_feedback_unknown_version);
        }
        return versionName;
    }

    /**
     * Integers are returned as they are and strings are parsed, so "42" gives 42 while "abc" logs
     * and gives null. Any other type, such as a Long, also gives null, as does a missing key.
     */
    public static Integer getPolicyInteger(final String key) {
        final Object value = PolicyManager.getInstance().getPolicyValue(key);
        if (value == null) {
            AppLog.logError(
                    Application.class,
                    LOG_TAG,
                    "Policy for key \"" + key + "\" is null");
            return null;
        }

        if (value instanceof Integer) {
            return (Integer) value;
        }

        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                AppLog.logVerboseWithThrowable(Application.class, LOG_TAG, "Error while parsing policy value", e);
                return null;
            }
        }
        return null;
    }

    public static Boolean isCopyPasteOn() {
        // Anything but a Boolean under "copyPasteOn", or no config at all, reads as FALSE.
        if(applicationConfig != null) {
            Object o = applicationConfig.get("copyPasteOn");
            if (o != null && o instanceof Boolean) {
                return (Boolean)o;
            }
        }
        return Boolean.FALSE;

    }


    public static synchronized void initConfig() {
        // Loads only while the config is still null, so an empty result is fetched again on the
        // next call. onUpdateConfig can replace the map at any time.
        if(applicationConfig == null) {
            applicationConfig = GDAndroid.getInstance().getApplicationConfig();
            if(applicationConfig == null) {
                AppLog.logInfoMessage(Application.class, "libgcs", "No application configuration detected");
            } else {
                AppLog.logWarningFormat(Application.class, "libgcs", "Application configuration initialized with %d entries", applicationConfig.size());
            }
        }
    }

    public static String getConfigUserId() {
        initConfig();

        // A missing config, a missing key or a non-String value all give null; onAuthorized then
        // finds no domain.
        if (applicationConfig != null) {
            final Object userId = applicationConfig.get("userId");
            if (userId instanceof String) {
                return (String) userId;
            }
        }
        return null;
    }

    public static String getUpn() {
        initConfig();

        // Same rules as getConfigUserId, applied to the "upn" key.
        if (applicationConfig != null) {
            final Object userId = applicationConfig.get("upn");
            if (userId != null && userId instanceof String) {
                return (String) userId;
            }
        }
        return null;
    }

    public static String getEasServer() {
        String easServer = (String)PolicyManager.getInstance().getPolicyValue("connectivityEASServer");
        // The fallback server is used only when the policy value is null, empty or whitespace and
        // modern auth is enabled.
        if(StringUtils.isBlank(easServer) && isModernAuthEnabled()) {
            easServer = "https://outlook.office365.com";
        }
        // Never returns null: a missing server with modern auth off gives an empty string.
        return easServer!=null?easServer:"";
    }

    public static boolean isKcdEnabled() {
        Boolean policy = (Boolean)PolicyManager.getInstance().getPolicyValue("connectivityUseKCD");
        // A missing policy reads as false; isModernAuthEnabled, isSslCheckingDisabled and
        // isEasAuthCertUsed below follow the same rule for their own keys.
        return policy!=null?policy:false;
    }

    public static boolean isModernAuthEnabled() {
        Boolean policy = (Boolean)PolicyManager.getInstance().getPolicyValue("enableO365ModernAuth");
        return policy!=null?policy:false;
    }

    public static boolean isSslCheckingDisabled() {
        Boolean policy = (Boolean)PolicyManager.getInstance().getPolicyValue("connectivityDisableSSLCertificateChecking");
        return policy!=null?policy:false;
    }

    public static boolean isEasAuthCertUsed() {
        Boolean policy = (Boolean)PolicyManager.getInstance().getPolicyValue("connectivityUseEASAuthCert");
        return policy!=null?policy:false;
    }

    // executor for submitTask(): no core threads, at most two, unbounded queue
    public static final ExecutorService executor = new ThreadPoolExecutor(
        0, 2, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()
    );
}
