/*
 * Records an attachment picked for the item in the bar controller and passes it on to the list
 * view.
 */
package app.attachments.subscription.view;

import com.garrobex.attachment.AttachmentEntity;

import java.util.Objects;

/**
 * Adds an attachment to the item's list of attachments.
 */
public final class AddAttachmentListener implements AttachmentBarController.AddListener {

    public final AttachmentBarController controller;

    public final void addAttachment(AttachmentEntity attachmentEntity) {
        AttachmentBarController barController = controller;
        Objects.requireNonNull(barController);
        // A null entity is ignored. Adding the entity to addedAttachments makes hasAttachments
        // true. Unlike setAttachments, this path has no contains check.
        if (attachmentEntity != null) {
            barController.attachments.add(attachmentEntity);
            barController.addedAttachments.add(attachmentEntity);
            barController.listView.setNewAttachmentForSubscription(attachmentEntity);
        }
    }

    public AddAttachmentListener(AttachmentBarController controller) {
        this.controller = controller;
    }
}
