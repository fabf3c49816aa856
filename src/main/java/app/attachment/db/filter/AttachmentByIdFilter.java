package app.attachment.db.filter;

import app.dao.query.QueryExecutor;

/**
 * Selects the attachment row with the given local id, all columns.
 */
public class AttachmentByIdFilter extends QueryExecutor {

    public AttachmentByIdFilter(long rowId) {
        super(new QueryParams(
                "Attachments",
                null,
                "_id = ?",
                new String[]{String.valueOf(rowId)},
                null,
                null,
                null,
                null
        ));
    }
}
