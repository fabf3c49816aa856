package app.settings;

import android.content.DialogInterface;

/**
 * Implementation of the OnClickListener interface which handles clicking the No button in the feedback dialog.
 *
 */
public final class FeedbackNoClickListener implements DialogInterface.OnClickListener
{
    public final AboutPreferencesFragment.FeedbackDialogFragment dialog;

    public FeedbackNoClickListener(AboutPreferencesFragment.FeedbackDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        // The No button sends feedback without uploading logs; the clicked button and position are
        // ignored.
        this.dialog.sendFeedbackEmail(false);
    }
}
