/*
 * A picker action that resumes the details activity's attachment flow with SizeCategory.SMALL when
 * its list item's action is performed.
 */
package app.attachment.details;

import app.attachment4.SizeCategory;
import app.dialog.items.ListDialogItem;
import com.garrobex.tasksnotes.ui.details.MainDetailsActivity;

public final class SmallResizeAction implements ListDialogItem.Action {

    public final MainDetailsActivity activity;

    public SmallResizeAction(MainDetailsActivity mainDetailsActivity) {
        this.activity = mainDetailsActivity;
    }

    @Override
    public final void perform() {
        this.activity.resumeAttachmentFlow(SizeCategory.SMALL);
    }
}
