/*
 * Tag URI: the provider's CONTENT_URI with a tag path segment appended.
 */
package b.a.notes.db;

import android.net.Uri;

public final class TagUris {
  public static final Uri TAG_URI = NotesContract.CONTENT_URI.buildUpon().appendPath("tag").build();
}
