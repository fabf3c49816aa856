package app.attachment.db.filter;

import app.common.data.sync.RowsSinceFilter;

/**
 * Filter for attachment rows relative to the identified row.
 */
public class AttachmentRowsSinceFilter extends RowsSinceFilter {

    /**
     * Constructor
     *
     * @param lastAttachmentId the id (primary key) in the attachment table that is considered the last known row
     */
    public AttachmentRowsSinceFilter(long lastAttachmentId) {
        // Always targets the Attachments table. The id is a local primary key, not a sync server
        // id.
        super("Attachments", lastAttachmentId);
    }
}
