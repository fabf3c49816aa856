package app.attachment.db.filter;

import app.dao.query.QueryExecutor;

/**
 * Query used to identify attachments of the given parent that have a content id and are not deleted.
 */
public final class AttachmentsWithContentNotDeletedFilter extends QueryExecutor {

    /**
     * Constructor
     * @param parentLocalId the local id of the item that the attachments belong to
     */
    public AttachmentsWithContentNotDeletedFilter(long parentLocalId) {
        // There is no is_inline condition, so this matches both inline and non-inline attachments
        // that have a content id.
        super(new QueryParams(
                "Attachments",
                null,
                String.format("%s = ? AND %s IS NOT NULL AND %s = 0",
                        "parent_local_id", "content_id", "deleted"),
                new String[]{String.valueOf(parentLocalId)},
                null,
                null,
                null,
                null
        ));
    }
}
