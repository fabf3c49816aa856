/*
 * Sets up the notes app when the process starts and can post a notification with the wiped title.
 * onCreate runs in a fixed order. It stores the preferences holder, resolves a GDLog print method
 * by reflection and installs a sync callback. It then calls the superclass, registers ICC request
 * handlers on the shared RequestDispatcher and fills ServiceLocator. After that it queues one-time
 * startup work through submitTask and registers FollowMe and reset handlers. NotesTableObserver is
 * registered by that queued work and asks for a sync when the notes table changes outside the sync
 * adapter.
 */
package com.garrobex.gd.notes.ui;

import android.accounts.Account;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import app.attachment3.AttachmentDownloader;
import app.attachment3.CompositeAttachmentDownloader;
import app.notes.database.NoteDatabaseReset;
import app.batch.AvailabilityCheck;
import app.batch.FeatureAvailability;
import app.followme.FollowMeManager;
import app.io.FileStorage;
import b.a.migration.MigrationCallback;
import b.a.migration.MigrationConfig;
import b.a.migration.MigrationPreferences;
import app.notes.main.NotesLauncher;
import app.notes.main.NullCallback;
import app.notes.main.PendingFlushTask;
import app.notes.main.VersionInfoProvider;
import app.notes.main.VersionTracker;
import app.notes.list.AppHelpers;
import notes.reset.NotesDataReset;
import b.a.notes.db.NotesContract;
import app.cleanup.ResetManager;
import app.sound.SoundSettingsSync;
import app.sync2.ConnectionFactory;
import app.sync2.LogBridge;
import app.attachment4.AttachmentManager;
import app.attachment4.AttachmentStore;
import email.folders.FolderDatabaseReset;
import app.sync.ews.SyncConnectionFactory;
import app.diagnostics.FolderProvider;
import app.gcs2.AppLog;
import app.gcs2.AppLauncher;
import app.gcs2.PrefsStore;
import app.gcs2.ServiceLocator;
import app.gcs.transfer.RequestDispatcher;
import app.launch.LaunchIccHandler;
import app.notes2.NoteRequestHandler;
import app.core.gcs.log.LogConfig;
import androidx.core.app.NotificationCompat;

import com.garrobex.account.AccountManager;
import com.garrobex.gd.notes.R;
import com.garrobex.gd.notes.ui.content.NotesMainActivity;
import com.garrobex.sync.SyncUtilities;
import com.solmetro.gd.icc.GDService;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.sync.syncadapter.UploadStatusTracker;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class Application extends com.solmetro.utils.Application {

	public static final String TAG = Application.class.getSimpleName();

	/* ------------------------------------------------------------------------------------------
	 * [ clearWipedState ]
	 */
	@Override
	public void clearWipedState() {

		// Builds a high-priority notification on the general channel, and tapping it relaunches
		// this package's launcher activity.
		NotificationManager notifier = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "notification_channel_general");

		// Configure the notification's intent
		Intent resultIntent = new Intent(Intent.ACTION_MAIN);
		resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resultIntent.setPackage(getPackageName());

		// NEW_TASK lets an activity start from this non-activity context, and CLEAR_TASK drops any
		// existing task so the launcher activity becomes its root.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		// High priority
		mBuilder.setPriority(1);

		mBuilder.setSmallIcon(R.drawable.gcs_wiped_notification);

		mBuilder.setContentTitle(getString(R.string.note_wiped_title));

		String ticker = getString(R.string.note_wiped_title);
		mBuilder.setTicker(ticker);

		mBuilder.setContentText(getString(R.string.gcs_wiped_text));

		// With request code 2003 and FLAG_UPDATE_CURRENT, an existing PendingIntent under that
		// code is reused with its extras replaced.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 2003, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(resultPendingIntent);

		if (notifier != null) {
			// Id 1002 is the same id the queued startup work in onCreate cancels.
			notifier.notify(1002, mBuilder.build());
		}
	}

	/* ------------------------------------------------------------------------------------------
	 * [ getRegisteredClasses ]
	 */
	@Override
	public Collection<Class> getRegisteredClasses() {
		// Only NotesMainActivity is returned.
		Collection<Class> registeredClasses = new ArrayList<Class>();
		registeredClasses.add(NotesMainActivity.class);
		return registeredClasses;
	}


	@Override
	public void onCreate() {

		// Initialize preferences store and put in service locator
		PrefsStore store = new PrefsStore();
		// compareAndSet stores the NotesConfig preferences only while the reference is still null,
		// so a value already set there is kept.
		if (store.preferences.get() == null) {

			store.preferences.compareAndSet(null, getSharedPreferences("NotesConfig", Context.MODE_PRIVATE));
		}
		ServiceLocator.services.put(PrefsStore.class, store);
		// Initialize logging; the first reads only load the logging classes
		getApplicationContext();
		Pattern logPattern = AppLog.LOG_PATTERN;
		try {

			LogConfig logConfig = LogConfig.INSTANCE;
			try {
				// Looks up the print method by this name first, then by "a", and both take an int
				// and a String. If neither exists, the catch below rethrows as a RuntimeException
				// and startup stops. setAccessible allows a non-public method to be called.
				AppLog.gdLogMethod = GDLog.class.getDeclaredMethod("DBGPRINTF", int.class, String.class);
			} catch (NoSuchMethodException e) {
				// Fall back to the second lookup below
			}
			if (AppLog.gdLogMethod == null) {
				try {
					AppLog.gdLogMethod = GDLog.class.getDeclaredMethod("a", int.class, String.class);
				} catch (NoSuchMethodException e) {
					// Checked below
				}
			}
			Method logMethod = AppLog.gdLogMethod;
			if (logMethod == null) {
				throw new Exception("GDLog logging method not found, cannot use GD logging");
			}
			logMethod.setAccessible(true);
		} catch (Exception e) {

			throw new RuntimeException("Cannot initialize GD logging: " + e);
		}

		// Installed before super.onCreate() runs.
		LogBridge.INSTANCE.setSyncInterface(NullCallback.instance);
		super.onCreate();

		// Register ICC handlers
		notes.launcher.NotesLauncher launcher = new notes.launcher.NotesLauncher();
		synchronized (ServiceLocator.class) {

			// The launcher is registered under "NoteServiceApi" while holding the ServiceLocator
			// class lock.
			ServiceLocator.namedServices.put("NoteServiceApi", launcher);
		}
		RequestDispatcher dispatcher = RequestDispatcher.INSTANCE;
		NoteRequestHandler h1 = new NoteRequestHandler(getApplicationContext());
		// Requests are routed by service id, with create-note going to NoteRequestHandler and
		// launch going to LaunchIccHandler. Both are in the map before the dispatcher becomes the
		// listener below.
		dispatcher.handlers.put("com.garrobex.gdservice.create-note", h1);
		LaunchIccHandler h3 = new LaunchIccHandler(getApplicationContext());
		dispatcher.handlers.put("com.solmetro.gdservice.launch", h3);
		try {

			GDService.setServiceListener(dispatcher);
		} catch (GDServiceException gdservice) {

			AppLog.logInfoMessage(dispatcher, "gp-icc", new StringBuilder("Cannot set ICC Service Listener: ").append(gdservice.getMessage()).toString());
			// The cause is logged, then startup aborts because the dispatcher cannot receive
			// requests.
			throw new RuntimeException("Cannot start ICC service");
		}

		VersionInfoProvider version = VersionInfoProvider.instance;
		ServiceLocator.providers.put(FolderProvider.class, version);

		// Initialize connection factory
		SyncConnectionFactory conn = new SyncConnectionFactory(com.solmetro.utils.Application.secureContext, "com.garrobex.gd.note.provider");
		ConcurrentHashMap map = ServiceLocator.services;
		// The factory is bound to the secure context and the notes provider authority.
		map.put(ConnectionFactory.class, conn);

		// Register the attachment downloader
		Class downloader = AttachmentDownloader.class;
		FileStorage filestorage = ServiceLocator.get(FileStorage.class);
		// Two AttachmentManager instances share this FileStorage, each with its own
		// AttachmentStore. They are combined into one CompositeAttachmentDownloader stored under
		// AttachmentDownloader.
		AttachmentManager attachmentmanager = new AttachmentManager(new AttachmentStore(), filestorage);
		AttachmentManager attachmentmanager1 = new AttachmentManager(new AttachmentStore(), filestorage);
		map.put(downloader, new CompositeAttachmentDownloader(attachmentmanager, attachmentmanager1));
		NotesLauncher launcherservice = new NotesLauncher();
		map.put(AppLauncher.class, launcherservice);
		map.put(AvailabilityCheck.class, new FeatureAvailability());
		map.put(UploadStatusTracker.class, new UploadStatusTracker(getApplicationContext()));

		// This work goes to submitTask instead of running inline. It cancels the notification,
		// registers the table observer, sets up sync, queues a flush, clears TAG_PREFS, runs
		// VersionTracker and, when needed, finishes migration.
		com.solmetro.utils.Application.submitTask(new Runnable() {
			@Override
			public void run() {

				// Hide the wiped notification
				NotificationManager nmgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				if (nmgr != null) {

					// Removes the notification posted by clearWipedState under id 1002.
					nmgr.cancel(1002);
				}

				// Add observer for db changes
				getContentResolver().registerContentObserver(NotesContract.NOTES_URI, true, new NotesTableObserver());

				// Turn off automatic sync for the Notes account and force a sync
				Account acc = AccountManager.getAndroidAccount();

				if (acc != null) {

					// Disable automatic sync for this account
					ContentResolver.setSyncAutomatically(acc, "com.garrobex.gd.note.provider", false);

					// Request a manual sync from within the process
					SyncUtilities.requestSync(acc, "com.garrobex.gd.note.provider");
				} else {

					AppLog.logVerboseMessage(this, TAG, "Good Notes account not found");
				}

				// The Handler uses the current thread's Looper, so PendingFlushTask runs later on
				// that thread with the dispatcher.
				Handler handler = new Handler();
				handler.post(new PendingFlushTask(dispatcher));

				SharedPreferences sp = secureContext.getSharedPreferences("TAG_PREFS",
																		  Context.MODE_PRIVATE);
				// Empties TAG_PREFS in the secure context on each start.
				sp.edit().clear().apply();

				AsyncTask.execute(VersionTracker.instance);

				// Handle post migration actions if required
				String logTag = com.solmetro.utils.Application.LOG_TAG;
				MigrationPreferences migrationPrefs = new MigrationPreferences(com.solmetro.utils.Application.secureContext);
				// Only once migration is marked completed are FollowMe settings synced
				// asynchronously. MigrationCallback receives holders for the FollowMe manager and
				// the migration preferences.
				if (migrationPrefs.isMigrationCompleted()) {

					AppLog.logDebugMessage(Application.this, logTag, "Post migration handling required.");
					MigrationConfig migrationHandler = new MigrationConfig(migrationPrefs, ServiceLocator.get(FollowMeManager.class));
					AppLog.logTraceMessage(Application.this, logTag, "Handling Follow-me migration...");
					FollowMeManager followMeManager = migrationHandler.contextHolder;
					MigrationConfig.ContextHolder followMeHandler = new MigrationConfig.ContextHolder(followMeManager);
					MigrationConfig.PreferencesHolder preferencesHandler = new MigrationConfig.PreferencesHolder(migrationHandler.preferences);
					followMeManager.syncSettingsAsync(new MigrationCallback(followMeHandler, preferencesHandler));
				} else {

					AppLog.logDebugMessage(Application.this, logTag, "Post migration handling not required.");
				}
			}
		});
		// Initialize FollowMe listeners
		SoundSettingsSync soundSettings = new SoundSettingsSync();
		FollowMeManager followMe = ServiceLocator.get(FollowMeManager.class);
		// SoundSettingsSync handles the FollowMe settings keyed "notification".
		followMe.handlers.put("notification", soundSettings);
		// Initialize reset handlers
		ResetManager resetManager = ServiceLocator.get(ResetManager.class);
		NoteDatabaseReset dbReset = NoteDatabaseReset.INSTANCE;
		// Three clearables are registered with ResetManager: the note database, the folder
		// database and the notes data.
		resetManager.registerClearable(dbReset);
		FolderDatabaseReset folderDbReset = FolderDatabaseReset.INSTANCE;
		resetManager.registerClearable(folderDbReset);
		NotesDataReset notesDataReset = NotesDataReset.instance;
		resetManager.registerClearable(notesDataReset);
	}

	public class NotesTableObserver extends ContentObserver {

		public NotesTableObserver() {
			// A null Handler makes onChange run directly on the thread that delivers the
			// notification instead of being posted to a Looper.
			super(null);
		}

		@Override
		public void onChange(boolean selfChange) {
			throw new NullPointerException();
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {

			// Changes made through the sync adapter are skipped so a sync's own writes don't start
			// another sync. Any other change requests one with the two extra flags.
			boolean fromSyncAdapter = AppHelpers.isSyncAdapterUri(uri);

			AppLog.logErrorFormat(this, TAG, "TableObserver.onSlideChange: selfChange[%b], fromSyncAdapter[%b]", selfChange, fromSyncAdapter);
			if (!fromSyncAdapter) {

				Account acc = AccountManager.getAndroidAccount();
				if (acc != null) {

					// Request a manual sync from within the process
					SyncUtilities.requestSync(acc, "com.garrobex.gd.note.provider", true, false);
				}
			}
		}
	}
}
