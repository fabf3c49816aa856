/*
 * Base activity for the tasks and notes screens that does shared setup before a subclass builds
 * its content in onCreateUnlocked. onPreCreate applies night mode and finishes early on a launch
 * flag or a pending dispatcher request. It then wraps the default crash handler, restores the
 * dialog flag and builds a receiver for two local broadcasts, which onResume registers and onPause
 * unregisters. On a 401 the receiver disables the account and starts sign-in or shows a
 * credentials dialog, guarded by errorDialogOpen. onResume also decides whether initial setup is
 * complete, then re-adds a missing Android account or starts sign-in and requests settings.
 */
package com.garrobex.tasksnotes.ui;

import android.accounts.Account;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.account.setup.InvalidCredentialsDialog;
import app.account.setup.SetupPreferences;
import adal.ui.AdalManager;
import app.followme.FollowMeManager;
import app.followme.SettingsSaveRunnable;
import app.tags.util.CrashLogHandler;
import app.drawer.NavigationDrawer;
import app.gcs2.AppConstants;
import app.gcs2.AppLog;
import app.gcs2.ServiceLocator;
import app.gcs.transfer.RequestDispatcher;
import app.lifecycle.NightModeCallback;
import store.keyvalue.EntryStore;
import store.keyvalue.KeyValueDatabaseHelper;
import store.keyvalue.SyncStateStore;

import com.garrobex.account.AccountManager;
import com.garrobex.sync.SyncStateEntry;
import com.solmetro.utils.Application;
import com.solmetro.utils.os.AsyncTask;
import com.solmetro.utils.unlock.LockableActivity;
import app.ui.MenuHelper;

public abstract class TasksNotesActivity extends LockableActivity implements
    InvalidCredentialsDialog.InvalidCredentialsDialogListener
{
    // Launch flag on which the activity finishes right away
    private static final int FLAG_SECURE_ALERT = 0x00400000;

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Must be non-null whenever a PullSyncLanguage broadcast arrives while the receiver is
     * registered, because onReceive calls it without a check.
     */
    public NavigationDrawer pullSyncHandler;

    /**
     * Created in onPreCreate and registered with the LocalBroadcastManager of
     * Application.secureContext between onResume and onPause, so broadcasts are handled only in
     * that span.
     */
    public BroadcastReceiver connectionReceiver;

    public IntentFilter connectionFilter;

    /**
     * Keeps repeated 401 broadcasts from stacking dialogs. The receiver sets it, onDialogDismissed
     * and onSetCredentialsRequested clear it, and the saved instance state carries it across
     * recreation.
     */
    public boolean errorDialogOpen = false;

    /**
     * Fetched once per instance; the receiver instead calls AccountManager.getAccountManager()
     * again at broadcast time.
     */
    public AccountManager accountManager = AccountManager.getAccountManager();

    @Override
    public void onDialogDismissed() {
        errorDialogOpen = false;
    }    

    @Override
    public void onPreCreate ( Bundle savedInstanceState ) {
        // Night mode is applied before the early-finish checks, so it runs even for an instance
        // that finishes at once.
        NightModeCallback controller = this.lockController;
        if ( controller != null ) {
           controller.applyNightMode( savedInstanceState );
        }

        Intent intent = getIntent();
        if ( intent != null && (intent.getFlags() & FLAG_SECURE_ALERT) != 0 ) {
            finish();
            return;
        }
        // A true result means finish() was already called, so the rest of setup, onCreateUnlocked
        // included, is skipped.
        if ( finishOnPendingIccAction() ) {
            return;
        }

        // The current default handler is passed to CrashLogHandler, unless it already is one,
        // so the handler is wrapped only once.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        if ( !(handler instanceof CrashLogHandler) ) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler(handler));
        }
        
        // Restoring the flag keeps a recreated activity from showing a second dialog while one
        // restored with it may still be up.
        if ( savedInstanceState != null ) {
            errorDialogOpen = savedInstanceState.getBoolean("errorDialogOpen");
        }
        
        connectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive (Context c, Intent i) {
            	String action = i.getAction();
                
                if ( "com.solmetro.sync.connection.CheckCredentials".equals(action) ) {
                    TasksNotesActivity activity = TasksNotesActivity.this;
                    // A missing extra reads as 0, which never matches 401, so such broadcasts are
                    // only logged.
                    int errorCode = i.getIntExtra("com.solmetro.sync.connection.CredentialsError", 0);
                    AppLog.logErrorMessage(activity, "TasksNotesActivity", "Got broadcast: " + i.getAction() + "; errorCode = " + errorCode);
                    // 401: the server rejected the stored credentials
                    if ( errorCode == 401 && !activity.errorDialogOpen ) {
                        AppLog.logErrorMessage(activity, "TasksNotesActivity", "Bad credentials");
                        // The account is disabled before either prompt.
                        AccountManager.getAccountManager().enableAccount(false);
                        
                        // With both features on, the sign-in flow replaces the dialog and
                        // errorDialogOpen is left unchanged.
                        if ( Application.isKcdEnabled() && Application.isModernAuthEnabled() ) 
                        { 
                            MenuHelper.startSignIn(activity, false);
                        } 
                        else 
                        {
                            InvalidCredentialsDialog dialog = new InvalidCredentialsDialog();
                            // Set before the show call, so a 401 broadcast arriving while the
                            // dialog is pending is ignored.
                            activity.errorDialogOpen = true;
                            if ( !activity.isFinishing() ) { 
                                // DialogFragment.show commits a fragment transaction, which throws
                                // IllegalStateException once the activity state is saved; that
                                // case is logged and the dialog is skipped.
                                try {
                                    dialog.show 
                                       ( 
                                         activity.getSupportFragmentManager(), 
                                         "credentials_error" 
                                       ); 
                                } catch ( IllegalStateException e ) {
                                    AppLog.logInfoMessage 
                                       ( 
                                         activity, 
                                         "TasksNotesActivity", 
                                         "showCredentialsErrorDialog: Ignoring IllegalStateException: " + e.getMessage() 
                                       );
                                } 
                            }
                        }
                    }
                } else if ( "com.solmetro.sync.connection.PullSyncLanguage".equals(action) ) {
                	TasksNotesActivity.this.pullSyncHandler.pullSyncLanguage();
                }    
            }
        };
        
        // The filter lists exactly the two actions onReceive checks.
        connectionFilter = new IntentFilter();
        connectionFilter.addAction("com.solmetro.sync.connection.CheckCredentials");
        connectionFilter.addAction("com.solmetro.sync.connection.PullSyncLanguage");
        // Called last so a subclass sees the receiver, the filter and the restored flag already in
        // place.
        onCreateUnlocked(savedInstanceState);
    }    

    // Subclasses create their content here, once the activity is unlocked and stays open
    public void onCreateUnlocked(Bundle savedInstanceState) {
    }
    
    // Finishes the activity when an ICC action is pending
    public final boolean finishOnPendingIccAction() { 
    	  // pending lives on the singleton dispatcher. Clearing it before finish lets the next
    	  // check, such as the one in onStart, pass unless the flag is set again.
    	  RequestDispatcher dispatcher = RequestDispatcher.INSTANCE;
    	  if ( dispatcher.pending ) { 
		      AppLog.logWarningMessage ( 
                                         this,
      				                     "gcs-ui", 
      				                     "onCreateUnlocked: There is a pending ICC action. Finishing TasksNotesActivity" 
                                       );
		      dispatcher.pending = false;
		      finish();
		      return true;
	    }
	    return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For this request code, only a cancelled result finishes the activity and any other
        // result is ignored. All other codes go to the delegate.
        if ( requestCode == 444 ) {
    	  if ( resultCode == Activity.RESULT_CANCELED ) {
    		finish();
    	  }
        } else {
            delegate.handleActivityResult ( requestCode, resultCode, data, this );
        }
    }

    @Override
    public void onPause() {
    	AppLog.logErrorMessage(this, "gp-lifecycle", "onPause[TasksNotesActivity]");
        // Uses the same LocalBroadcastManager instance as onResume, so each registration is paired
        // with this removal.
        LocalBroadcastManager.getInstance ( Application.secureContext ).unregisterReceiver ( connectionReceiver ); 
        super.onPause();
    }

    @Override
    public void onResume() {
    	AppLog.logErrorMessage(this, "gp-lifecycle", "onResume[TasksNotesActivity]");
        
    	delegate.handleResume();
        
        LocalBroadcastManager.getInstance 
          ( 
            Application.secureContext
          )
          .registerReceiver ( connectionReceiver, connectionFilter );
        
        // Read up front; a null account sends onResume down the sign-in branch even when setup is
        // complete.
        Account androidAccount = AccountManager.getAndroidAccount(); 
        
        SetupPreferences setupPreferences = SetupPreferences.getInstance();
        boolean initialSetupComplete;
        // When the preference is not yet set, completion is inferred. The SyncStateStore table
        // needs at least one row, and the entry for this app type a non-empty sync state. A
        // success is written back so later resumes skip the query.
        if ( !setupPreferences.isInitialSetupComplete() ) {
            EntryStore store = ServiceLocator.get(SyncStateStore.class);
            int count;
            // try-with-resources closes the cursor; a null cursor counts as zero rows.
            try ( Cursor cursor = store.helper.getReadableDatabase()
                    .query(store.tableName, KeyValueDatabaseHelper.Columns.COLUMNS, null, null, null, null, null) ) {
                count = cursor != null ? cursor.getCount() : 0;
            }
            if ( count > 0 ) {
                SyncStateEntry syncState = (SyncStateEntry) store.get(
                        AppConstants.appType == AppConstants.AppType.TASKS ? "tasks" : "notes");
                if ( syncState != null && !TextUtils.isEmpty(syncState.getSyncState()) ) {
                    setupPreferences.setInitialSetupComplete(true);
                    initialSetupComplete = true;
                } else {
                    initialSetupComplete = false;
                }
            } else {
                initialSetupComplete = false;
            }
        } else {
            initialSetupComplete = true;
        }

        if ( initialSetupComplete && androidAccount != null ) {
            // The system account can be gone while the app's own record remains; it is re-added
            // with an empty password and empty extras.
            if ( !accountManager.isAndroidAccountCreated() ) {
                AppLog.logErrorMessage(this, "TasksNotesActivity", "Android account missing, re-adding it");
                android.accounts.AccountManager.get(Application.secureContext)
                        .addAccountExplicitly(androidAccount, "", Bundle.EMPTY);
            }
        } else {
            // This branch also runs when setup is complete but no Android account exists. A stored
            // ADAL error is cleared and the activity finishes. Otherwise MenuHelper.startSignIn(this, true) is
            // called. Either way, settings are requested afterwards.
            if ( !isFinishing()
                    && Application.secureContext.getSharedPreferences("ACCOUNT_PREFS", 0).getBoolean("PREFS_ADAL_ERROR", false) ) {
                AdalManager.setAdalError(false);
                finish();
            } else {
                MenuHelper.startSignIn(this, true);
            }
            FollowMeManager followMeManager = ServiceLocator.get(FollowMeManager.class);
            
            // On the main thread the settings request goes to AsyncTask.EXECUTOR through
            // SettingsSaveRunnable; on any other thread requestSettings(true, 3) runs directly
            // while holding the manager's lock.
            if ( Looper.myLooper() == Looper.getMainLooper() ) {
                AsyncTask.EXECUTOR.execute(new SettingsSaveRunnable(followMeManager));
            } else {
                synchronized ( followMeManager ) {
                    followMeManager.requestSettings(true, 3);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onPreCreate when the activity is recreated.
        outState.putBoolean("errorDialogOpen", errorDialogOpen);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Checked again because an activity coming back to the foreground skips onPreCreate but
        // still must finish on a pending request.
        finishOnPendingIccAction();
    }

    @Override
    public void onSetCredentialsRequested()
    {
        // The flag is reset before MenuHelper.startSignIn runs, so a later 401 can prompt again.
        errorDialogOpen = false;
        MenuHelper.startSignIn(this, false);
    }    
    
}
