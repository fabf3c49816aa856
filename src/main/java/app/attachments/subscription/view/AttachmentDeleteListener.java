/*
 * Keeps the bar controller; the controller's constructor registers it on the list view with
 * setDeleteListener.
 */
package app.attachments.subscription.view;

public final class AttachmentDeleteListener implements AttachmentBarController.DeleteListener {

    public final AttachmentBarController controller;

    public AttachmentDeleteListener(AttachmentBarController controller) {
        this.controller = controller;
    }
}
