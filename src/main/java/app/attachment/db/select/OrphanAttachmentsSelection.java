package app.attachment.db.select;

import app.dao.query.SelectQuery;

/**
 * Query used to identify {@link AttachmentEntity} objects that are orphaned.
 */
public class OrphanAttachmentsSelection extends SelectQuery {

    /** Constructor */
    public OrphanAttachmentsSelection() {
        // Orphans are rows whose parent_server_id is NULL. No selection arguments are bound.
        super(new Clause(
                "Attachments",
                String.format("%s IS NULL", "parent_server_id"),
                null
        ));
    }
}
