package app.attachment.db.filter;

import app.dao.query.QueryExecutor;

/**
 * Query used to identify inline attachments of the given parent that have a content id and are not deleted.
 */
public final class AttachmentsWithContentByParentLocalFilter extends QueryExecutor {

    /**
     * Constructor
     * @param parentLocalId the local id of the item that the attachments belong to
     */
    public AttachmentsWithContentByParentLocalFilter(long parentLocalId) {
        // Unlike AttachmentsWithContentNotDeletedFilter, this also requires is_inline = 1.
        // Non-inline attachments that carry a content id are therefore left out.
        super(new QueryParams(
                "Attachments",
                null,
                String.format("%s = ? AND %s IS NOT NULL AND %s = 1 AND %s = 0",
                        "parent_local_id", "content_id", "is_inline", "deleted"),
                new String[]{String.valueOf(parentLocalId)},
                null,
                null,
                null,
                null
        ));
    }
}
