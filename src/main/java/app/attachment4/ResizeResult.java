/*
 * Outcomes returned by AttachmentFiles.getResizeResult after checking an attachment's size and
 * type.
 */
package app.attachment4;

public enum ResizeResult {
    NONE,
    NOT_PERMITTED,
    TOO_LARGE,
    RESIZE_NOT_SUPPORTED
}
