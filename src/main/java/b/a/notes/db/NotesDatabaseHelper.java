/*
 * Keeps the Notes table and its full-text search index in step while note bodies pass through
 * FileStorage. Each insert, update and upsert first runs encryptBody. It builds a NoteFileStore
 * over the incoming values and, when readBody returns text, puts that text into the body column
 * before the search-index base stores the row. rebuildIndex lets the base rebuild first. It then
 * treats each row's body column as a stored location, reads that text from FileStorage and writes
 * it into the search_index row whose docid is the row key. Query filters map primary_text and
 * secondary_text to subject and body.
 */
package b.a.notes.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import app.gcs2.ServiceLocator;
import app.io.FileStorage;
import app.search.SearchIndexTable;
import app.html.spans.HtmlUtils;

import com.garrobex.providers.SyncProvider;
import com.solmetro.gd.database.sqlite.SQLiteDatabase;
import com.solmetro.gd.database.sqlite.SQLiteOpenHelper;

import java.nio.charset.Charset;

public class NotesDatabaseHelper extends SearchIndexTable {
  public final FileStorage encryptor;

  public String bodyColumn = "body";
  /**
   * Name of the body column inside the search index.
   */
  public String bodyColumnIndex = SearchIndexTable.searchColumnName("body");

  public NotesDatabaseHelper(final SQLiteOpenHelper helper) {
    // Only subject and body are indexed; _ID is the key column and is matched against docid.
    super(helper, "Notes", NotesContract.NoteColumns._ID,
        SearchColumnMap.SEARCH_COLUMNS2, "body");

    encryptor = ServiceLocator.get(FileStorage.class);
  }

  @Override
  public String getTypeColumn() {
    return "bodyType";
  }

  @Override
  public int getTypeValue() {
    // Rows with bodyType 2 are indexed after HTML-to-text conversion; rebuildIndex checks the same
    // literal.
    return 2;
  }

  @Override
  public void insertRow(final String tableName, final long rowId, final ContentValues values) {
    // Must run before super so that the base stores and indexes the replaced body.
    encryptBody(values);
    super.insertRow(tableName, rowId, values);
  }

  @Override
  public void updateRows(final int numRows, final String tableName, final ContentValues values,
      final String whereClause, final String[] whereArgs) {
    encryptBody(values);
    super.updateRows(numRows, tableName, values, whereClause, whereArgs);
  }

  @Override
  public void upsertRow(final String tableName, final long rowId, final ContentValues values) {
    encryptBody(values);
    super.upsertRow(tableName, rowId, values);
  }

  @Override
  public void applyQueryParams(Uri uri, SyncProvider.QueryParams params) {
    applySearchFilter(uri, params, SearchColumnMap.COLUMN_MAP);
  }

  @Override
  public void rebuildIndex(SQLiteDatabase db) {
    super.rebuildIndex(db);

    // bodyColumn is public and mutable; setting it to null skips the body pass.
    if (bodyColumn != null) {

      final String[] projection = new String[] {keyColumn, bodyColumn, "bodyType"};

      Cursor cursor = db.query(tableName, projection, null, null, null, null, null);

      try {
        if (cursor != null) {
          while (cursor.moveToNext()) {
            // The body column holds the location of the stored body
            String path = cursor.getString(cursor.getColumnIndex(this.bodyColumn));
            // If the path is null or the read returns null, that row keeps the index entry the
            // base built.
            String rawBody = path == null ? null
                : encryptor.readString(Uri.parse(path), Charset.defaultCharset());

            if (rawBody != null) {
              int index = cursor.getColumnIndex("bodyType");
              // bodyType 2 rows are indexed as plain text, other rows as stored, as insertRow does.
              String indexed = index != -1 && cursor.getInt(index) == 2
                  ? HtmlUtils.htmlToPlainText(rawBody) : rawBody;
              // The key is read as text to bind as docid; for example, _ID 42 updates docid "42".
              String rowId = cursor.getString(cursor.getColumnIndex(keyColumn));

              ContentValues values = new ContentValues();
              values.put(this.bodyColumnIndex, indexed);

              db.update("search_index", values, "docid = ?",
                  new String[] {rowId});
            }

          }
        }
      } finally {
        // Runs even if a read or an update throws, so the cursor is always released.
        if (cursor != null) {
          cursor.close();
        }
      }
    }
  }

  /**
   * When readBody returns null, the values keep their original body.
   */
  public final void encryptBody(ContentValues values) {
    NoteFileStore fileStore = new NoteFileStore(encryptor, values);

    final String encryptedBody = fileStore.readBody();

    if (encryptedBody != null) {
      values.put("body", encryptedBody);
    }
  }
}
