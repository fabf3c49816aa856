package app.tasks.snackbar;

import android.view.View;

import app.ui.MenuHelper;

/**
 * Listener for when the user clicks to take appropriate action (reauthenticate) for current error
 * notification situation.
 */
public final class SignInClickListener
  implements View.OnClickListener {
  // Receiver for error messages.
  public final SyncSnackbarManager.SyncStateReceiver receiver;

  /**
   * Constructs a new SignInClickListener.
   */
  public SignInClickListener(final SyncSnackbarManager.SyncStateReceiver receiver) {
    this.receiver = receiver;
  }

  /**
   * Listens for when the user clicks the sign-in button.
   */
  @Override
  public void onClick(final View view) {
    // Reads the enclosing manager's context when clicked, not when the listener is built.
    MenuHelper.startSignIn(receiver.outer.context, false);
  }
}
