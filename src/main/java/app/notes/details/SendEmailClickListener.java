/*
 * Button handler for the send-email confirmation dialog: it reads the dialog's listener and, when
 * one is set, hides the keyboard and sends the note as email from that listener's activity.
 */
package app.notes.details;

import android.content.DialogInterface;

import app.analytics.AppUtils;

import com.garrobex.gd.notes.ui.details.NoteDetailsActivity;

public final class SendEmailClickListener implements DialogInterface.OnClickListener {

    public final NoteDetailsActivity.SendEmailConfirmationDialog detailsFragment;

    public SendEmailClickListener(final NoteDetailsActivity.SendEmailConfirmationDialog detailsFragment) {
        this.detailsFragment = detailsFragment;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final NoteDetailsActivity.SendEmailConfirmationDialog.ConfirmationListener listener = detailsFragment.listener;
        // With no listener the click does nothing; which button was clicked is ignored.
        if (listener != null) {
            // The listener must be a DetailsActivityHolder, or this cast throws.
            final NoteDetailsActivity activity = ((DetailsActivityHolder) listener).activity;
            AppUtils.hideKeyboard(activity);
            activity.editorView.sendAsEmail();
        }
    }
}
