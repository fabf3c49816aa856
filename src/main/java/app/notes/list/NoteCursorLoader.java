package app.notes.list;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

import app.attachment.db.AttachmentTable;
import app.attachment.db.filter.AttachmentsNotDeletedByParentLocalFilter;
import app.attachment.db.filter.InlineOrUnlinkedAttachmentsFilter;
import app.attachment.db.filter.LocalParentIdColumnMapper;
import app.dao.query.QueryExecutor;
import app.gcs2.AppConstants;
import app.gcs2.ServiceLocator;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.NoWhenBranchMatchedException;

/**
 * A {@link CursorLoader} that also loads the parent ids of the matching attachments
 * at the same time as the full-list cursor.
 */
public class NoteCursorLoader extends CursorLoader {

    /** The parent ids of the attachments returned by the attachment query. */
    public Set<Long> selectedIds = Collections.emptySet();


    /**
     * Creates a new note cursor loader.
     *
     * @param context The context of the caller.
     * @param uri The query uri for getting all notes.
     * @param projection Projection for the query
     * @param s selection
     * @param args selection arguments
     * @param sort sort order
     */
    public NoteCursorLoader(Context context, Uri uri, String[] projection, String s, String[] args, final String sort) {
        super(context, uri, projection, s, args, sort);
    }


    /**
     * Retrieves the cursor used to load the list of notes and the set of attachment parent ids.
     *
     * @return The notes cursor.
     */
    @Override
    public Cursor loadInBackground() {
        // The notes cursor is loaded first. selectedIds is then replaced on this background
        // thread, so other threads may see the previous set until the load finishes.
        Cursor cursor = super.loadInBackground();

        // After getting the cursor we load the attachment parent ids.
        AttachmentTable attachmentDb = ServiceLocator.get(AttachmentTable.class);
        if (attachmentDb != null) {
            AppConstants.AppType variant = AppConstants.appType;
            QueryExecutor queryFilter;
            // A null variant is handled like ordinals 0 and 1. Any ordinal above 2 throws and
            // fails the whole load, so a new variant needs a branch here.
            if (variant == null || variant.ordinal() == 0 || variant.ordinal() == 1) {
                queryFilter = new AttachmentsNotDeletedByParentLocalFilter();
            } else if (variant.ordinal() == 2) {
                queryFilter = new InlineOrUnlinkedAttachmentsFilter();
            } else {
                throw new NoWhenBranchMatchedException();
            }

            List<Long> ids = attachmentDb.query(queryFilter, new LocalParentIdColumnMapper());
            // The HashSet collapses duplicate parent ids.
            selectedIds = new HashSet<>(ids);
        } else {
            // With no AttachmentTable registered, ids from an earlier load are dropped rather than
            // kept.
            this.selectedIds = Collections.emptySet();
        }

        return cursor;
    }

}
