/*
 * Marker type for a row's host; holders cast it to AttachmentsListView.
 */
package app.attachments.subscription;

public interface AttachmentsHost {

}
