/*
 * Holds the content URI for the note provider's list items.
 */
package b.a.notes.db;

import android.net.Uri;

public final class ListItemContract {
  public static final Uri LIST_ITEM_URI = Uri.parse(
      "content://com.garrobex.gd.note.provider/list_item");

  static {
    Uri.withAppendedPath(LIST_ITEM_URI, "filter");
  }
}
