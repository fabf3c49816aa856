/*
 * Tells the file-backed entity base which column holds a note's body, which column names it, and
 * where its body file lives.
 */
package b.a.notes.db;

import android.content.ContentValues;
import android.net.Uri;

import app.io.FileStorage;
import app.database2.FileBackedEntity;

import java.io.File;

public class NoteFileStore extends FileBackedEntity {
  public NoteFileStore(FileStorage storage, ContentValues values) {
    super(storage, values);
  }

  @Override
  public String getBodyColumn() {
    return "body";
  }

  @Override
  public String getNameColumn() {
    return "syncServerId";
  }

  @Override
  public Uri getFileUri(ContentValues values) {
    String name = getFileName();
    // The name comes from the base's getFileName(), not from values.
    return getNoteUri(name);
  }

  public static Uri getNoteUri(final String name) {
    return Uri.parse("file:///securestore" + File.separator + "notes" + File.separator + name);
  }

}
