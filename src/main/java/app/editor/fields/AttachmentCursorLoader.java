/*
 * Loads a cursor for one item, addressed by appending its id to a base URI, and in the same
 * background pass reads that item's attachments into a public list. The attachment query picks its
 * filter from the app type. It is skipped when the loader has been abandoned, and an empty list is
 * used when no attachment table is registered. Reset clears the list so callers do not see
 * attachments from an earlier load.
 */
package app.editor.fields;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

import app.attachment.db.AttachmentTable;
import app.attachment.db.filter.AttachmentsByParentLocalIdFilter;
import app.attachment.db.filter.AttachmentsByParentLocalIdOrContentFilter;
import app.dao.query.QueryExecutor;
import app.gcs2.AppConstants;
import app.gcs2.ServiceLocator;

import com.garrobex.attachment.AttachmentEntity;

import java.util.Collections;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;

public class AttachmentCursorLoader extends CursorLoader {
    /**
     * Parent id used both as the last URI segment and as the key for the attachment filter.
     */
    public long entityId;
    public List<AttachmentEntity> attachments;

    @Override
    public void onReset() {
        super.onReset();
        this.attachments.clear();
    }

    @Override
    public Cursor loadInBackground() {
        // The attachment query is skipped once the loader is abandoned; the cursor is returned
        // either way.
        Cursor cursor = super.loadInBackground();
        if (!isAbandoned()) {
            AttachmentTable attachmentTable = (AttachmentTable) ServiceLocator.get(AttachmentTable.class);
            if (attachmentTable != null) {
                long parentId = this.entityId;
                AppConstants.AppType storeMode = AppConstants.appType;
                int ordinal;
                QueryExecutor filter;
                // A null app type, ordinal 0 and ordinal 1 all take the local-id filter, and
                // ordinal 2 takes the id-or-content filter. Any other ordinal throws, which ends
                // the load with an exception.
                if (storeMode != null && (ordinal = storeMode.ordinal()) != 0 && ordinal != 1) {
                    if (ordinal != 2) {
                        throw new NoWhenBranchMatchedException();
                    }
                    filter = new AttachmentsByParentLocalIdOrContentFilter(parentId);
                } else {
                    filter = new AttachmentsByParentLocalIdFilter(parentId);
                }

                this.attachments = attachmentTable.query(filter, attachmentTable.mapper);
            } else {
                // With no registered table, the list is set to an empty list rather than left
                // holding an earlier result.
                this.attachments = Collections.emptyList();
            }
        }

        return cursor;
    }

    public AttachmentCursorLoader(Context context, Uri baseUri, long entityId, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The id becomes the last path segment of the base URI; for example, id 42 is appended as
        // segment 42.
        super(context, ContentUris.withAppendedId(baseUri, entityId), projection, selection, selectionArgs, sortOrder);
        this.attachments = Collections.emptyList();
        this.entityId = entityId;
    }
}
