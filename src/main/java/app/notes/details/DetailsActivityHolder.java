/*
 * Confirmation listener for the send-email dialog that keeps the details activity; on confirmation
 * it hides the keyboard, then has the activity's editor view send the note as email.
 */
package app.notes.details;

import app.analytics.AppUtils;

import com.garrobex.gd.notes.ui.details.NoteDetailsActivity;

public final class DetailsActivityHolder implements NoteDetailsActivity.SendEmailConfirmationDialog.ConfirmationListener {

    public final NoteDetailsActivity activity;

    public DetailsActivityHolder(final NoteDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSendEmailConfirmed() {
        AppUtils.hideKeyboard(activity);
        activity.editorView.sendAsEmail();
    }
}
