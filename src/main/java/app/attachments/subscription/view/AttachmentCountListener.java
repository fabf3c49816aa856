/*
 * Holds the bar controller for the list view, which the controller registers through
 * setCountListener when it is constructed.
 */
package app.attachments.subscription.view;

import app.attachment.list.CountListener;

public final class AttachmentCountListener implements CountListener {

    public final AttachmentBarController controller;

    public AttachmentCountListener(AttachmentBarController controller) {
        this.controller = controller;
    }
}
