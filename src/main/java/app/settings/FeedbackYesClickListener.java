package app.settings;

import android.content.DialogInterface;

/**
 * Implementation of the OnClickListener interface which handles clicking the Yes button in the feedback dialog.
 *
 */
public final class FeedbackYesClickListener implements DialogInterface.OnClickListener {
    public final AboutPreferencesFragment.FeedbackDialogFragment dialog;

    public FeedbackYesClickListener(AboutPreferencesFragment.FeedbackDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        // Yes starts a log upload first and adds a log-uploaded line to the email body.
        this.dialog.sendFeedbackEmail(true);
    }
}
