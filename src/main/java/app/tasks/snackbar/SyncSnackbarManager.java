package app.tasks.snackbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.account.setup.SetupPreferences;
import app.gcs2.AppLog;
import app.notes.list.AppHelpers;

import com.garrobex.tasksnotes.ui.R;
import com.google.android.material.snackbar.Snackbar;

/**
 * Listens for sync status broadcasts and posts status and error messages to a snackbar view.
 */
public class SyncSnackbarManager {
  // Logger tag.
  public static final String TAG = "d";

  // Filter for different sync states.
  public static final IntentFilter SYNC_STATE_FILTER =
    new IntentFilter("com.solmetro.sync.connection.PullSyncing");

  // Main-thread handler for the dismiss task.
  public final Handler handler = new Handler(Looper.getMainLooper());

  // View to anchor Snackbars relative to.
  public View anchorView;

  // The snackbar currently being displayed (may not be visible).
  public Snackbar snackbar;

  // Application context.
  public Context context;

  // Receiver for sync state broadcasts.
  public SyncStateReceiver syncStateReceiver;

  // The error snackbar currently being displayed (may not be visible).
  public Snackbar errorSnackbar;

  // Task to dismiss the snackbar.
  public final Runnable hideSnackbarTask = new Runnable() {
    @Override
    public void run() {
      // Runs on the main looper through handler. It does nothing until a status snackbar has been
      // created.
      if (snackbar != null) {
        // Dismissed as a manual dismiss (event code 3).
        snackbar.dismiss();
      }
    }
  };

  /**
   * A broadcast receiver that shows snackbar messages for the received sync states.
   */
  public class SyncStateReceiver
    extends BroadcastReceiver {
    // Enclosing manager, used by the snackbar action listeners.
    final SyncSnackbarManager outer = SyncSnackbarManager.this;

    @Override
    public void onReceive(final Context context, final Intent intent) {
      final String action = intent.getAction();
      // Other actions reaching this receiver are ignored.
      if ("com.solmetro.sync.connection.PullSyncing".equals(action)) {
        // A missing extra gives -1, which reaches the default branch and is only logged.
        final int syncState = intent.getIntExtra("com.solmetro.sync.connection.SyncState", -1);
        // Resources come from the anchor view, so anchorView must be set before a broadcast
        // arrives.
        final Resources resources = anchorView.getResources();
        String error;
        // 0 equals Snackbar.LENGTH_LONG, used by every message that sets no duration.
        int timeOut = 0;
        View.OnClickListener clickListener = null;
        // 0 means no action. showSnackbar then reuses the status snackbar instead of creating an
        // error one.
        int actionLabel = 0;

        switch (syncState) {
          case 1:
            // Sync finished, successfully or with an error.
            final int credentialsError =
              intent.getIntExtra("com.solmetro.sync.connection.CredentialsError", 0);
            // Any code not listed gets the generic failure text, default duration and no action.
            switch (credentialsError) {
              case 0:
                // The count both picks the plural form and fills the format. For example, 3
                // selects the form for 3 and shows 3.
                final int totalCount = intent.getIntExtra("com.solmetro.sync.connection.SyncCount", 0);
                error = resources.getQuantityString(R.plurals.tasksnotesui_snack_bar_sync_completed,
                                                    totalCount, totalCount);
                break;
              case 401:
                // With modern auth on and setup complete, the token-required text replaces the
                // plain unauthorized text. Both offer sign-in.
                if (AppHelpers.isModernAuthEnabled() &&
                    SetupPreferences.getInstance().isInitialSetupComplete()) {
                  error = resources.getString(R.string.account_sync_adal_token_required);
                }
                else {
                  error = resources.getString(R.string.tasksnotesui_snack_bar_sync_failed_unauthorized);
                }
                // Ten seconds, so there is time to tap the action button.
                timeOut = 10000;
                clickListener = new SignInClickListener(this);
                actionLabel = R.string.tasksnotesui_signin_action_button_snackbar;
                break;
              case 504:
                error = resources.getString(R.string.tasksnotesui_snack_bar_sync_failed_timeout);
                break;
              case 600:
                error = resources.getString(R.string.tasksnotesui_expired_password);
                timeOut = 10000;
                clickListener = new ReauthClickListener(this);
                actionLabel = R.string.tasksnotesui_update_action_button_snackbar;
                break;
              case 9001:
                error = resources.
                  getString(R.string.tasksnotesui_snack_bar_sync_failed_exceeded_storage_limit);
                break;
              case 9002:
                // Can't open a connection to the sync server.
                error = resources.
                  getString(R.string.tasksnotesui_snack_bar_sync_failed_no_route_to_host);
                break;
              case 599:
                // Can't open a connection at all.
                error = resources.
                  getString(R.string.tasksnotesui_snack_bar_sync_failed_no_connection);
                break;
              default:
                error = resources.getString(R.string.tasksnotesui_snack_bar_sync_failed_generic);
                break;
            }
            // Every inner branch assigns error, so a message is always shown for state 1.
            showSnackbar(error, timeOut, actionLabel, clickListener);
            break;
          case 2:
            // Sync in progress.
            final int syncCount = intent.getIntExtra("com.solmetro.sync.connection.SyncCount", 0);
            error = resources.getQuantityString(R.plurals.tasksnotesui_snack_bar_sync_in_progress,
                                                syncCount, syncCount);
            // Stays up until a later message updates it or it is dismissed.
            timeOut = Snackbar.LENGTH_INDEFINITE;
            showSnackbar(error, timeOut, 0, null);
            break;
          case 0:
            // Updating.
            error = resources.getString(R.string.tasksnotesui_snack_bar_sync_updating);
            timeOut = Snackbar.LENGTH_INDEFINITE;
            showSnackbar(error, timeOut, 0, null);
            break;
          default:
            // Unknown states show nothing.
            AppLog.logVerboseFormat(this, TAG, "unknown sync state (%d)", syncState);
            break;
        }
      }
    }
  }

  /**
   * Creates a new manager for receiving sync state broadcasts.
   *
   * @param anchorView view that will act as the anchor for the Snackbar
   */
  public SyncSnackbarManager(final View anchorView) {
    this.anchorView = anchorView;
    // Only created here. The constructor neither registers it nor sets context, so showSnackbar
    // does nothing until context is assigned.
    syncStateReceiver = new SyncStateReceiver();
  }

  /**
   * Displays the snackbar with a message.  Can optionally include action text and a listener. If
   * there is no action and a snackbar already exists, updates the existing one instead of creating
   * a new one. Does nothing while there is no context.
   *
   * @param message message to display in the snackbar
   * @param duration duration to display, or BaseTransientBottomBar.LENGTH_INDEFINITE
   * @param actionLabel resource ID for action label, or 0 to have no action
   * @param actionListener listener for if action button is clicked
   */
  public final void showSnackbar(final String message, final int duration, final int actionLabel,
                                 final View.OnClickListener actionListener) {
    if (context == null) {
      return;
    }

    // Remove previously posted hide task.
    handler.removeCallbacks(hideSnackbarTask);

    // A message with an action always builds a new error snackbar and replaces the errorSnackbar
    // reference. The status snackbar is not touched.
    if (actionLabel != 0) {
      errorSnackbar =
        AppHelpers.makeSnackbar(context, anchorView, message, duration,
                                true, actionLabel, actionListener);
    }

    else {
      // Modify the existing snackbar if there is one.
      if (snackbar == null) {
        // Created once and kept. Later action-less messages rewrite its text and duration in
        // place.
        snackbar =
          AppHelpers.makeSnackbar(context, anchorView, message, duration,
                                  false, actionLabel, actionListener);
      }
      else if (snackbar != null) {
        snackbar.setText(message);
        // The new duration is stored before show() runs on the existing snackbar.
        snackbar.setDuration(duration);
        snackbar.show();
      }
    }
  }
}
