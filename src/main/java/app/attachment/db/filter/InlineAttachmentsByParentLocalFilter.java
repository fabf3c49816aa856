package app.attachment.db.filter;

import app.dao.query.QueryExecutor;

/** Filter for inline {@link AttachmentEntity} objects by parent local id. */
public class InlineAttachmentsByParentLocalFilter extends QueryExecutor {

    /**
     * Constructor
     *
     * @param parentLocalId local id of the parent item that the attachments belong to
     */
    public InlineAttachmentsByParentLocalFilter(String parentLocalId) {
        // Inline is passed as the string "1" through a placeholder. Deleted rows are not excluded
        // here.
        super(new QueryParams(
                "Attachments",
                null,
                String.format("%s = ? AND %s = ?", "parent_local_id", "is_inline"),
                new String[]{parentLocalId, "1"},
                null,
                null,
                null,
                null
        ));
    }
}
