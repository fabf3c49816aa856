/*
 * A picker action that resumes the activity's attachment flow with a null size category, rather
 * than SMALL, MEDIUM or LARGE.
 */
package app.attachment.details;

import app.dialog.items.ListDialogItem;
import com.garrobex.tasksnotes.ui.details.MainDetailsActivity;

public final class ClearResizeAction implements ListDialogItem.Action {

    public final MainDetailsActivity activity;

    public ClearResizeAction(MainDetailsActivity mainDetailsActivity) {
        this.activity = mainDetailsActivity;
    }

    @Override
    public final void perform() {
        this.activity.resumeAttachmentFlow(null);
    }
}
