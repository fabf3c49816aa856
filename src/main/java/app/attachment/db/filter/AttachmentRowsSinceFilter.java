package app.attachment.db.filter;

/**
 * Selects the identified attachment row (the same query as AttachmentByIdFilter).
 */
public class AttachmentRowsSinceFilter extends AttachmentByIdFilter {

    /**
     * Constructor
     *
     * @param lastAttachmentId the id (primary key) in the attachment table that is considered the last known row
     */
    public AttachmentRowsSinceFilter(long lastAttachmentId) {
        // Always targets the Attachments table. The id is a local primary key, not a sync server
        // id.
        super(lastAttachmentId);
    }
}
