package app.attachment.db.filter;

import app.dao.query.QueryExecutor;

/**
 * Query to return attachments that have no parent server id.
 */
public class AttachmentsWithoutParentFilter extends QueryExecutor {

    /**
     * Constructor
     */
    public AttachmentsWithoutParentFilter() {
        // Uses the same condition as OrphanAttachmentsSelection. The null projection returns all
        // columns.
        super(new QueryParams(
                "Attachments",
                null,
                String.format("%s IS NULL", "parent_server_id"),
                null,
                null,
                null,
                null,
                null
        ));
    }
}
