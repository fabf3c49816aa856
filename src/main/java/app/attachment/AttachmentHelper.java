package app.attachment;

/**
 * Starter of the Access application, used as the source of its log messages.
 */
public final class AttachmentHelper {
}
