package app.attachment.db.filter;

import app.dao.query.QueryExecutor;

/**
 * Filter for {@link AttachmentEntity} objects by parent server id.
 */
public class AttachmentsByParentServerIdFilter extends QueryExecutor {

    /**
     * Constructor
     *
     * @param parentServerId server id of the parent item that the attachments belong to
     */
    public AttachmentsByParentServerIdFilter(String parentServerId) {
        // A null projection returns all columns. Deleted rows are included, because only
        // parent_server_id is checked.
        super(new QueryParams(
                "Attachments",
                null,
                String.format("%s = ?", "parent_server_id"),
                new String[]{parentServerId},
                null,
                null,
                null,
                null
        ));
    }
}
