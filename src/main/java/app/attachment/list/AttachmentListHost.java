/*
 * Lets the attachments list view be passed where a delete-dialog listener is required, holding
 * only a reference to that view.
 */
package app.attachment.list;

import com.garrobex.tasksnotes.ui.attachments.view.AttachmentsListView;

public final class AttachmentListHost implements AttachmentDeleteDialog.DeleteListener {
    public final AttachmentsListView listView;

    public AttachmentListHost(AttachmentsListView listView) {
        this.listView = listView;
    }
}
