/*
 * A picker action that resumes the details activity's attachment flow with SizeCategory.MEDIUM
 * when its list item's action is performed.
 */
package app.attachment.details;

import app.attachment4.SizeCategory;
import app.dialog.items.ListDialogItem;
import com.garrobex.tasksnotes.ui.details.MainDetailsActivity;

public final class MediumResizeAction implements ListDialogItem.Action {

    public final MainDetailsActivity activity;

    public MediumResizeAction(MainDetailsActivity mainDetailsActivity) {
        this.activity = mainDetailsActivity;
    }

    @Override
    public final void perform() {
        this.activity.resumeAttachmentFlow(SizeCategory.MEDIUM);
    }
}
