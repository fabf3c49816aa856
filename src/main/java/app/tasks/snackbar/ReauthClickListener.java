package app.tasks.snackbar;

import android.view.View;

import app.ui.MenuHelper;

/**
 * Listener for when the user clicks the button to reauthenticate when faced with an expired
 * password Snackbar situation.
 */
public final class ReauthClickListener
  implements View.OnClickListener {
  // Receiver for error messages.
  public final SyncSnackbarManager.SyncStateReceiver receiver;

  /**
   * Constructs a new ReauthClickListener.
   */
  public ReauthClickListener(final SyncSnackbarManager.SyncStateReceiver receiver) {
    this.receiver = receiver;
  }

  /**
   * Listens for when the user clicks the reauth button.
   */
  @Override
  public void onClick(final View view) {
    // Re-authentication uses the same sign-in entry point as SignInClickListener, read from the
    // manager's current context.
    MenuHelper.startSignIn(receiver.outer.context, false);
  }
}
