package app.attachment.db.filter;

import app.dao.query.QueryExecutor;

/**
 * Filter for attachments whose parent local id matches the provided value, that are not deleted and are
 * either not inline or inline with a null content id. Results are sorted by name.
 */
public class AttachmentsByParentLocalIdOrContentFilter extends QueryExecutor {

    /**
     * Constructor
     * 
     * @param parentLocalId local id of the parent item that the attachments belong to
     */
    public AttachmentsByParentLocalIdOrContentFilter(long parentLocalId) {
        // parentLocalId is bound twice because the clause repeats its placeholder. NOCASE sorting
        // puts "a.txt" before "B.pdf", where a plain sort would reverse them.
        super(new QueryParams(
                "Attachments",
                null,
                String.format("(%s = ? AND %s = 0 AND %s = 0) OR (%s = ? AND %s IS NULL AND %s = 1 AND %s = 0)",
                        "parent_local_id", "is_inline", "deleted",
                        "parent_local_id", "content_id", "is_inline", "deleted"),
                new String[]{String.valueOf(parentLocalId), String.valueOf(parentLocalId)},
                null,
                null,
                "name COLLATE NOCASE",
                null
        ));
    }
}
