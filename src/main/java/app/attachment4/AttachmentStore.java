/*
 * Empty class passed into AttachmentManager and each downloader it creates.
 */
package app.attachment4;

public class AttachmentStore {
}
