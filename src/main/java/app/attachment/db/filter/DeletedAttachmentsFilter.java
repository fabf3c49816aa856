package app.attachment.db.filter;

import app.dao.query.QueryExecutor;

/**
 * Query to return attachments that are marked as deleted. All columns are returned.
 */
public final class DeletedAttachmentsFilter extends QueryExecutor {

    public DeletedAttachmentsFilter() {
        // The bare column as the condition matches rows whose deleted value is non-zero. Rows with
        // zero or NULL are excluded.
        super(new QueryParams(
                "Attachments",
                null,
                "deleted",
                null,
                null,
                null,
                null,
                null
        ));
    }
}
