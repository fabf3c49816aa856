package app.attachments.subscription.view;

/**
 * Holder of the attachments of a content editor.
 */
public interface AttachmentSubscriber {
}
