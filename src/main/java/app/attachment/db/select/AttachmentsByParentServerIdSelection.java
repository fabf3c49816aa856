package app.attachment.db.select;

import app.dao.query.SelectQuery;

/**
 * Query used to identify {@link AttachmentEntity} objects that are attached to the given parent server id.
 */
public class AttachmentsByParentServerIdSelection extends SelectQuery {

    /**
     * Constructor
     *
     * @param parentServerId the server id of the parent to search for
     */
    public AttachmentsByParentServerIdSelection(String parentServerId) {
        // Returns every row of the given parent server id, including rows flagged deleted, because
        // there is no deleted condition.
        super(new Clause(
                "Attachments",
                String.format("%s = ?", "parent_server_id"), new String[]{parentServerId}
        ));
    }
}
