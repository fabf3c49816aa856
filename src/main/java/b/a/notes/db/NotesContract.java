/*
 * Declares the note provider's content URIs and the column sets that queries against it request.
 * LIST_URI reuses the list-item URI. PROJECTION lists the columns the notes list reads, and
 * ID_PROJECTION fetches only row ids. NOTE_PROJECTION covers the full note row, including
 * syncServerId, the dirty and deleted flags, body and attachments. NoteColumns gets _ID through
 * BaseColumns and adds a set of searchable columns.
 */
package b.a.notes.db;

import android.net.Uri;
import android.provider.BaseColumns;

public final class NotesContract {
  public static final Uri CONTENT_URI = Uri.parse("content://com.garrobex.gd.note.provider");
  public static final Uri NOTES_URI = Uri.parse("content://com.garrobex.gd.note.provider/note");
  /**
   * The notes list: list items of the note provider.
   */
  public static final Uri LIST_URI = ListItemContract.LIST_ITEM_URI;

  /**
   * Columns the notes list reads.
   */
  public static final String[] PROJECTION = new String[] {
      NoteColumns._ID, "subject", "secondary_text", "creationDate", "lastModifiedDate", "tags"
  };

  public static final String[] ID_PROJECTION = new String[] {
      NoteColumns._ID
  };
  public static final String[] NOTE_PROJECTION = new String[] {
      NoteColumns._ID, "syncServerId", "dirty", "deleted",
      "mailboxKey", "subject", "messageClass",
      "lastModifiedDate", "creationDate", "body",
      "tags", "bodyType", "folderId", "attachments"
  };

  public interface NoteColumns extends BaseColumns {

    /**
     * NotesDatabaseHelper does not index this set; it passes SearchColumnMap.SEARCH_COLUMNS2,
     * which holds only subject and body.
     */
    public static final String[] SEARCH_COLUMNS = new String[] {
        "subject",
        "messageClass",
        "lastModifiedDate",
        "body",
        "bodyType",
        "creationDate",
        "tags",
        "folderId",
        "attachments",
    };
  }
}
