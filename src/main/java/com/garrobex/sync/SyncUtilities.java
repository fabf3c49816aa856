/*
 * Starts Android sync-adapter runs for an account and authority, and reports failures to the app
 * through local broadcasts. The public requestSync overloads all funnel into the four-argument
 * version, and the five-argument one first stops if a stored password-change flag is set. If a
 * sync is already running, the request is parked in static fields guarded by sRequestLock. A
 * status observer then submits it later and unregisters itself once it does. The class also clears
 * stored per-key sync state and keeps a last-sync timestamp for flagged emails in shared
 * preferences.
 */
package com.garrobex.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncRequest;
import android.content.SyncStatusObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.gcs2.AppConstants;
import app.gcs2.AppLog;
import app.gcs2.ServiceLocator;
import store.keyvalue.EntryStore;
import store.keyvalue.SyncStateStore;

import com.garrobex.account.AccountManager;
import com.solmetro.gd.GDAndroid;
import com.solmetro.utils.Application;

public final class SyncUtilities {

    /**
     * Runs requestSync off the main thread; the two-argument overload it calls still honours the
     * password-change flag.
     */
    public static final class BackgroundSyncTask extends AsyncTask<Void, Void, Void> {
        private final Account mAccount;
        private final String mAuthority;

        public BackgroundSyncTask(Account account, String authority) {
            this.mAccount = account;
            this.mAuthority = authority;
        }

        @Override
        public Void doInBackground(Void... params) {
            if (this.mAccount != null) {
                SyncUtilities.requestSync(this.mAccount, this.mAuthority);
            } else {
                AppLog.logVerboseMessage(BackgroundSyncTask.class, LOG_TAG, "can't find sync account");
            }
            return null;
        }
    }

    public static final String CHECK_CREDENTIALS_INTENT = "com.solmetro.sync.connection.CheckCredentials";
    public static final String CREDENTIALS_ERROR = "com.solmetro.sync.connection.CredentialsError";
    /**
     * Codes sent under the CREDENTIALS_ERROR extra; 401, 404, 500 and 504 match the HTTP status
     * codes of the same number.
     */
    public static final int CREDENTIALS_ERROR_ACCOUNT_MANAGER = -1;
    public static final int CREDENTIALS_ERROR_CERT_NOT_TRUSTED = 598;
    public static final int CREDENTIALS_ERROR_INVALID_SERVER = 404;
    public static final int CREDENTIALS_ERROR_UNAUTHORIZED = 401;
    public static final int ERROR_NONE = 0;
    public static final String EXTENDED_SYNC_STATUS = "com.solmetro.sync.connection.ExtendedSyncState";
    public static final int EXCEEDED_MAXIMUM_MAILBOX_SIZE = 9001;
    public static final int CONNECTION_TIMEOUT_ERROR_CODE = 504;
    public static final int CONNECTION_ERROR_EXCHANGE_VERSION = 515;
    public static final int CONNECTION_ERROR_GENERIC = 500;
    public static final int CONNECTION_NO_ROUTE_TO_HOST = 9002;
    private static final String LOG_TAG = "SyncUtilities";
    public static final int NO_NETWORK_CONNECTION_AVAILABLE = 599;
    public static final int PASSWORD_CHANGE_REQUIRED = 600;
    public static final String PULL_EXTENDED_SYNC_INTENT = "com.solmetro.sync.connection.PullExtendedSync";
    public static final String PULL_SYNC_INTENT = "com.solmetro.sync.connection.PullSyncing";
    public static final String PULL_SYNC_LANGUAGE = "com.solmetro.sync.connection.PullSyncLanguage";
    public static final String PULL_UPLOAD_DATA = "com.solmetro.sync.connection.PullUploadData";
    public static final String SYNC_COUNT = "com.solmetro.sync.connection.SyncCount";
    public static final String SYNC_STATE = "com.solmetro.sync.connection.SyncState";
    /**
     * Values sent under the SYNC_STATE extra; both abort broadcasts in this class send 1, which is
     * SYNC_STATE_COMPLETED.
     */
    public static final int SYNC_STATE_COMPLETED = 1;
    public static final int SYNC_STATE_INVALID = -1;
    public static final int SYNC_STATE_IN_PROGRESS = 2;
    public static final int SYNC_STATE_STARTED = 0;
    public static final String SYNC_UPLOAD_MAP = "com.solmetro.sync.connection.UploadMap";
    private static final String SYNC_PREFS = "SYNC_PREFS";
    private static final String SYNC_PREFS_LAST_SYNC_TIME = "SYNC_PREFS_LAST_SYNC_TIME";
    public static final String SYNC_EXTRA_SYNC_CATEGORIES_KEY = "com.solmetro.sync.extras.syncCategories";
    /**
     * Guards the pending request, account, authority and observer handle, which are read and
     * written both by requestSync and by the status observer callback.
     */
    private static final Object sRequestLock = new Object();
    /**
     * Holds at most one queued request; it is null whenever nothing is waiting to be submitted.
     */
    private static SyncRequest sPendingSyncRequest = null;
    private static Account sPendingAccount = null;
    private static String sPendingAuthority = null;
    private static Object sSyncStatusObserverHandle;
    private static final SyncStatusObserver sSyncStatusObserver = new SyncStatusObserver() {
        @Override
        public void onStatusChanged(int which) {
            AppLog.logErrorMessage(this, "SyncUtilities", "SyncStatus changed to " + which);
            // Once no sync is active any more, run the queued request.
            if ((which & ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE) != 0) {
                synchronized (SyncUtilities.sRequestLock) {
                    // Checks the queued account and authority, because the callback argument is
                    // only a bit mask of status types and does not say which sync changed.
                    if (SyncUtilities.sPendingSyncRequest != null && !ContentResolver.isSyncActive(SyncUtilities.sPendingAccount, SyncUtilities.sPendingAuthority)) {
                        AppLog.logErrorMessage(this, "SyncUtilities", "Request sync");
                        ContentResolver.requestSync(SyncUtilities.sPendingSyncRequest);
                        // Unregisters so the observer serves a single queued request; queuing
                        // another request later registers it again.
                        ContentResolver.removeStatusChangeListener(SyncUtilities.sSyncStatusObserverHandle);
                        SyncUtilities.sPendingSyncRequest = null;
                    }
                }
            }
        }
    };

    private SyncUtilities() {
    }

    public static void clearSyncState(String key) {
        EntryStore entryStore = ServiceLocator.getService(SyncStateStore.class);
        // A missing key yields null and nothing is written; otherwise the cleared entry is stored
        // back under the same key.
        SyncStateEntry syncStateEntry = (SyncStateEntry) entryStore.get(key);
        if (syncStateEntry != null) {
            syncStateEntry.clearSyncStates();
            entryStore.update(key, syncStateEntry);
        }
    }

    public static long getLastTimeWeSyncedFlaggedEmails() {
        // Mode 0 is private mode; returns 0 when no time has been saved yet.
        return Application.secureContext.getSharedPreferences(SYNC_PREFS, 0).getLong(SYNC_PREFS_LAST_SYNC_TIME, 0);
    }

    private static boolean isSyncCapable(Account account, String authority) {
        // getIsSyncable returns a positive value when syncable, 0 when not and a negative one when
        // unknown, so only the first case passes.
        return account != null && ContentResolver.getIsSyncable(account, authority) > 0;
    }

    public static boolean isSyncing() {
        Account androidAccount = AccountManager.getAndroidAccount();
        if (null == androidAccount) {
            return false;
        }
        return ContentResolver.isSyncActive(androidAccount, AppConstants.getSyncAuthority());
    }

    public static void requestBackgroundSync(Account account, String authority) {
        // An empty Void array, because the task takes no parameters.
        new BackgroundSyncTask(account, authority).execute(new Void[0]);
    }

    public static boolean requestSync(Account account, String authority, boolean upload, boolean syncCategories, boolean ignorePasswordChange) {
        // The stored flag wins unless ignorePasswordChange is true. For example, flag true with
        // ignorePasswordChange false broadcasts error 600 and returns false without requesting
        // anything.
        if (GDAndroid.getInstance().getGDSharedPreferences("KCD_PREFS", 0).getBoolean("passwordChangeRequired", false) && !ignorePasswordChange) {
            AppLog.logVerboseMessage(SyncUtilities.class, LOG_TAG, "requestSync: kcd changed from on to off, password change required");
            Intent intent = new Intent(PULL_SYNC_INTENT);
            intent.putExtra(SYNC_STATE, 1);
            intent.putExtra(CREDENTIALS_ERROR, PASSWORD_CHANGE_REQUIRED);
            LocalBroadcastManager.getInstance(Application.secureContext).sendBroadcast(intent);
            return false;
        }
        return requestSync(account, authority, upload, syncCategories);
    }

    /**
     * Uses upload false and categories true, and calls the four-argument overload directly, so the
     * password-change flag is not checked here.
     */
    public static boolean requestSyncForCurrentAccount() {
        Account androidAccount = AccountManager.getAndroidAccount();
        return androidAccount != null && requestSync(androidAccount, AppConstants.getSyncAuthority(), false, true);
    }

    /**
     * Same as above but with upload true and categories false; a pending request is therefore kept
     * rather than replaced when one is queued.
     */
    public static boolean requestSyncForCurrentAccountWithoutCategories() {
        Account androidAccount = AccountManager.getAndroidAccount();
        return androidAccount != null && requestSync(androidAccount, AppConstants.getSyncAuthority(), true, false);
    }

    public static void saveLastTimeWeSyncedFlaggedEmails(long time) {
        Application.secureContext.getSharedPreferences(SYNC_PREFS, 0).edit().putLong(SYNC_PREFS_LAST_SYNC_TIME, time).apply();
    }

    public static boolean requestSync(Account account, String authority) {
        // All three flags are false, so this path still goes through the password-change check.
        return requestSync(account, authority, false, false, false);
    }

    public static boolean requestSync(Account account, String authority, boolean upload, boolean syncCategories) {
        if (!isSyncCapable(account, authority)) {
            StringBuilder builder = new StringBuilder().append(account == null ? "<null account>" : account.name).append(" is not syncable");
            AppLog.logWarningMessage(SyncUtilities.class, LOG_TAG, builder.toString());
            return false;
        }
        // "connectivity" is the Context.CONNECTIVITY_SERVICE name.
        ConnectivityManager connectivityManager = (ConnectivityManager) Application.secureContext.getSystemService("connectivity");
        NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        // The broadcast reports error 599, but the method does not return here and still goes on
        // to request or queue the sync.
        if (!isConnected) {
            AppLog.logVerboseMessage(SyncUtilities.class, LOG_TAG, "requestSync: no network connection available");
            Intent intent = new Intent(PULL_SYNC_INTENT);
            intent.putExtra(SYNC_STATE, 1);
            intent.putExtra(CREDENTIALS_ERROR, NO_NETWORK_CONNECTION_AVAILABLE);
            LocalBroadcastManager.getInstance(Application.secureContext).sendBroadcast(intent);
        }
        synchronized (sRequestLock) {
            Bundle bundle = new Bundle();
            // SYNC_EXTRAS_UPLOAD marks an upload-only sync for the adapter; the category flag
            // rides in this class's own extras key.
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, upload);
            bundle.putBoolean(SYNC_EXTRA_SYNC_CATEGORIES_KEY, syncCategories);
            // With a request already queued, a non-upload request replaces it and an upload
            // request is dropped. Both return true and reuse the observer that is already
            // registered.
            if (sPendingSyncRequest != null) {
                if (!upload) {
                    // Same request shape as the one below: one-shot, manual and expedited, so it
                    // ignores the user's auto-sync setting and backoff.
                    sPendingSyncRequest = new SyncRequest.Builder().setSyncAdapter(account, authority).syncOnce().setManual(true).setExpedited(true).setExtras(bundle).build();
                    sPendingAccount = account;
                    sPendingAuthority = authority;
                }
                return true;
            }
            SyncRequest request = new SyncRequest.Builder().setSyncAdapter(account, authority).syncOnce().setManual(true).setExpedited(true).setExtras(bundle).build();
            if (ContentResolver.isSyncActive(account, authority)) {
                // A sync is already running: queue the request until it finishes.
                sPendingSyncRequest = request;
                sPendingAccount = account;
                sPendingAuthority = authority;
                // Integer.MAX_VALUE sets every mask bit, so the observer hears every status change
                // type; the handle is kept for later removal.
                sSyncStatusObserverHandle = ContentResolver.addStatusChangeListener(Integer.MAX_VALUE, sSyncStatusObserver);
                return true;
            }
            String accountName = account.name;
            StringBuilder message = new StringBuilder().append("Request sync for account ");
            message.append(accountName);
            AppLog.logWarningMessage(SyncUtilities.class, LOG_TAG, message.toString());
            // Submitted directly, since no sync for this account and authority is running.
            ContentResolver.requestSync(request);
            return true;
        }
    }
}
