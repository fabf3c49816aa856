package app.attachment.list;

import com.garrobex.tasksnotes.ui.attachments.view.BaseAttachmentsView;

/**
 * The list's state listener: AttachmentsListView.updateEmptyState shows this view's buttons.
 */
public final class AttachmentsStateListener implements ActionHandler {
    public final BaseAttachmentsView view;

    public AttachmentsStateListener(BaseAttachmentsView view) {
        this.view = view;
    }
}
