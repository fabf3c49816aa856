package b.a.notes.db;

import java.util.HashMap;

/**
 * Defines column map and default search columns for Notes search.
 */
public final class SearchColumnMap implements NotesContract.NoteColumns {
  /**
   * Maps generic result columns to note columns, for example primary_text to subject.
   */
  public static final HashMap<String, String> COLUMN_MAP = new HashMap<>();
  public static final String[] SEARCH_COLUMNS2 = new String[] {
      "subject",
      "body"
  };

  static {
    COLUMN_MAP.put("primary_text", "subject");
    COLUMN_MAP.put("secondary_text", "body");
  }

}
