/*
 * Builds a NoteItem from the current row of a note cursor, copying each known column only when the
 * cursor has it. Columns missing from the projection leave the item's default values. The body
 * comes from a stored file when one exists for the row's syncServerId, and from the body column
 * otherwise.
 */
package app.sync4;

import android.database.Cursor;
import android.net.Uri;

import app.io.FileStorage;
import app.gcs2.ServiceLocator;
import app.exchange.service.SyncOperations;
import b.a.notes.db.NoteFileStore;
import org.apache.commons.lang3.StringUtils;

public final class NoteCursorMapper implements CursorItemMapper {
    /**
     * Looked up from ServiceLocator once per mapper instance and used to check for and read note
     * body files.
     */
    public final FileStorage service = ServiceLocator.getService(FileStorage.class);

    @Override
    public SyncOperations fromCursor(Cursor cursor) {
        NoteItem noteItem = new NoteItem();
        // The local _id goes into serverId and syncServerId into bodyFileKey. The body's file
        // lookup depends on bodyFileKey, so syncServerId must be read before the body.
        int columnIdIndex = cursor.getColumnIndex("_id");
        if (-1 != columnIdIndex) {
            noteItem.serverId = cursor.getString(columnIdIndex);
        }
        int columnNoteIdIndex = cursor.getColumnIndex("syncServerId");
        if (-1 != columnNoteIdIndex) {
            noteItem.bodyFileKey = cursor.getString(columnNoteIdIndex);
        }
        int columnNoteSubjectIndex = cursor.getColumnIndex("subject");
        if (-1 != columnNoteSubjectIndex) {
            noteItem.location = cursor.getString(columnNoteSubjectIndex);
        }
        int columnBodyIdIndex = cursor.getColumnIndex("body");
        if (-1 != columnBodyIdIndex) {
            // prefer the body stored in a file, if one exists for this item
            Uri noteUri = null;
            // With no syncServerId, or no file at the note uri's path, the text falls back to the
            // body column.
            if (StringUtils.isNotEmpty(noteItem.bodyFileKey)) {
                noteUri = NoteFileStore.getNoteUri(noteItem.bodyFileKey);
                if (!service.fileExists(noteUri.getPath())) {
                    noteUri = null;
                }
            }
            if (noteUri != null) {
                noteItem.title = service.readText(noteUri);
            } else {
                noteItem.title = cursor.getString(columnBodyIdIndex);
            }
        }
        int columnBodyTypeIndex = cursor.getColumnIndex("bodyType");
        if (-1 != columnBodyTypeIndex) {
            noteItem.syncState = cursor.getInt(columnBodyTypeIndex);
        }
        int columnCreationDateTime = cursor.getColumnIndex("creationDate");
        if (-1 != columnCreationDateTime) {
            noteItem.createdTime = cursor.getLong(columnCreationDateTime);
        }
        int columnLastModifiedDateIndex = cursor.getColumnIndex("lastModifiedDate");
        if (-1 != columnLastModifiedDateIndex) {
            noteItem.modifiedTime = cursor.getLong(columnLastModifiedDateIndex);
        }
        // tags is kept as one string; it is not split here.
        int columnTagsIndex = cursor.getColumnIndex("tags");
        if (-1 != columnTagsIndex) {
            noteItem.categories = cursor.getString(columnTagsIndex);
        }
        int columnFolderIdIndex = cursor.getColumnIndex("folderId");
        if (-1 != columnFolderIdIndex) {
            noteItem.preview = cursor.getString(columnFolderIdIndex);
        }
        int columnEmailFlags = cursor.getColumnIndex("dirty");
        if (-1 != columnEmailFlags) {
            noteItem.status = cursor.getInt(columnEmailFlags);
        }
        return noteItem;
    }
}
