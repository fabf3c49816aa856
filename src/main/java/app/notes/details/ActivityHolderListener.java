/*
 * Wraps the note details activity in an attachment manager callback, so code that receives the
 * callback can reach that activity through its public final field.
 */
package app.notes.details;

import app.attachments.subscription.AttachmentSubscriptionManager;

import com.garrobex.gd.notes.ui.details.NoteDetailsActivity;

/**
 * A {@link AttachmentSubscriptionManager.ManagerCallback} holding the details activity.
 */
public final class ActivityHolderListener implements AttachmentSubscriptionManager.ManagerCallback {

    public final NoteDetailsActivity activity;

    public ActivityHolderListener(final NoteDetailsActivity activity) {
        this.activity = activity;
    }

}
