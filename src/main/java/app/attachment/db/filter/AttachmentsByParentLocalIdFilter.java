package app.attachment.db.filter;

import app.dao.query.QueryExecutor;

/**
 * Filter for the attachments of the given parent local id that are not deleted, inline or not.
 * Results are sorted by name, as in AttachmentsByParentLocalIdOrContentFilter.
 */
public class AttachmentsByParentLocalIdFilter extends QueryExecutor {

    public AttachmentsByParentLocalIdFilter(long parentLocalId) {
        super(new QueryParams(
                "Attachments",
                null,
                String.format("%s = ? AND %s = 0", "parent_local_id", "deleted"),
                new String[]{String.valueOf(parentLocalId)},
                null,
                null,
                "name COLLATE NOCASE",
                null
        ));
    }
}
