/*
 * Keeps the task search index filled with body text read through SecureTaskBodyStore instead of
 * the raw column value. Inserts, updates and upserts each pass their values through
 * ensureBodyValue before the base SearchIndexTable code indexes them. rebuildIndex lets the base
 * class rebuild first, then overwrites each row's indexed body from its secure store file, turning
 * HTML bodies into plain text. Search filters resolve the aliases defined in TaskColumnMap.
 */
package app.tasks.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import app.gcs2.ServiceLocator;
import app.html.spans.HtmlUtils;
import app.io.FileStorage;
import app.search.SearchIndexTable;
import app.tasks.provider.TaskContract.TaskColumns;

import com.garrobex.providers.SyncProvider;
import com.solmetro.gd.database.sqlite.SQLiteDatabase;
import com.solmetro.gd.database.sqlite.SQLiteOpenHelper;

import java.nio.charset.Charset;

/**
 * Search index for the tasks table which also indexes the plain text of HTML task bodies.
 */
public class TaskBodySearchTable extends SearchIndexTable {
	/**
	 * Shared by ensureBodyValue and rebuildIndex to read body files.
	 */
	public final FileStorage secureFileReader;
	public String bodyColumn;
	/**
	 * Name of the body column inside search_index, derived once from bodyColumn.
	 */
	public String indexedBodyColumn;

	/**
	 * Constructs a task search index which will index the body column.
	 *
	 * @param helper the database helper for the secure database.
	 */
	public TaskBodySearchTable(SQLiteOpenHelper helper) {
		super(helper, "Tasks", TaskColumns._ID, TaskColumnMap.SEARCH_COLUMNS, TaskColumns.BODY);
		secureFileReader = ServiceLocator.get(FileStorage.class);
		bodyColumn = TaskColumns.BODY;
		indexedBodyColumn = searchColumnName(bodyColumn);
	}

	@Override
	public String getTypeColumn() {
		return TaskColumns.BODY_TYPE;
	}

	@Override
	public int getTypeValue() {
		// The body_type value that rebuildIndex treats as HTML when it chooses plain-text
		// conversion.
		return 2;
	}

	@Override
	public void insertRow(String table, long nativeId, ContentValues values) {
		// Runs before super so the index sees the body text; the caller's values object is changed
		// in place.
		ensureBodyValue(values);
		super.insertRow(table, nativeId, values);
	}

	@Override
	public void updateRows(int count, String table, ContentValues values, String where, String[] whereArgs) {
		ensureBodyValue(values);
		super.updateRows(count, table, values, where, whereArgs);
	}

	@Override
	public void upsertRow(String table, long nativeId, ContentValues values) {
		ensureBodyValue(values);
		super.upsertRow(table, nativeId, values);
	}

	@Override
	public void applyQueryParams(Uri uri, SyncProvider.QueryParams queryParams) {
		applySearchFilter(uri, queryParams, TaskColumnMap.ALIAS_MAP);
	}

	@Override
	public void rebuildIndex(SQLiteDatabase database) {
		super.rebuildIndex(database);
		// When bodyColumn is set to null, only the base rebuild runs.
		if (bodyColumn == null) {
			return;
		}
		final String[] columns = new String[]{keyColumn, bodyColumn, TaskColumns.BODY_TYPE};
		Cursor cursor = null;
		try {
			cursor = database.query(tableName, columns, null, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String bodyUri = cursor.getString(cursor.getColumnIndex(bodyColumn));
					// The stored body is a URI string; rows with no URI or no readable body keep
					// whatever the base rebuild wrote.
					String body = bodyUri == null ? null
							: secureFileReader.readString(Uri.parse(bodyUri), Charset.defaultCharset());
					if (body != null) {
						int bodyTypeIndex = cursor.getColumnIndex(TaskColumns.BODY_TYPE);
						// HTML bodies are indexed as plain text, other bodies as stored, as
						// insertRow does.
						String indexed = bodyTypeIndex != -1 && cursor.getInt(bodyTypeIndex) == 2
								? HtmlUtils.htmlToPlainText(body) : body;
						String key = cursor.getString(cursor.getColumnIndex(keyColumn));
						ContentValues cv = new ContentValues();
						cv.put(indexedBodyColumn, indexed);
						// For example, a row with key 7 and body_type 2 has its file's HTML
						// reduced to plain text and written to the search_index row whose docid is
						// 7.
						database.update("search_index", cv, "docid = ?", new String[]{key});
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public final void ensureBodyValue(ContentValues values) {
		final SecureTaskBodyStore store = new SecureTaskBodyStore(secureFileReader, values);
		String body = store.readBody();
		if (body != null) {
			values.put(TaskColumns.BODY, body);
		}
	}
}
