package app.attachment.db.filter;

import app.dao.query.QueryExecutor;

/**
 * Filter for the attachments of one parent that are neither inline nor deleted, sorted by name.
 */
public class AttachmentsByParentLocalIdFilter extends QueryExecutor {

    public AttachmentsByParentLocalIdFilter(long parentLocalId) {
        super(new QueryParams(
                "Attachments",
                null,
                String.format("%s = ? AND %s = 0 AND %s = 0", "parent_local_id", "is_inline", "deleted"),
                new String[]{String.valueOf(parentLocalId)},
                null,
                null,
                "name COLLATE NOCASE",
                null
        ));
    }
}
