package app.attachments.subscription.view;

import com.garrobex.tasksnotes.ui.attachments.view.AttachmentsListView;

/**
 * Holds the controller and the position that was passed when the attachment list was expanded.
 */
public final class AttachmentRowListener implements AttachmentsListView.Marker {

    public final AttachmentBarController controller;
    /**
     * The selectedPosition given to refreshExpanded; header clicks always pass 0.
     */
    public final int position;

    public AttachmentRowListener(AttachmentBarController controller, int position) {
        this.controller = controller;
        this.position = position;
    }
}
