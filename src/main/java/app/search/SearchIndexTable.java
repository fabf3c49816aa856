/*
 * Keeps the SQLite full-text table search_index in step with one content table and rewrites
 * provider queries so they search it. Each write hook ignores calls for other tables and maps
 * content columns to their "search_"-prefixed index columns. It writes with docid equal to the
 * content row's key. Subclasses supply a type column and type value that mark rows whose source
 * column holds HTML, which is converted to plain text before indexing. An update without a
 * selection, or a large delete, drops and refills the index through rebuildIndex using the schema
 * built in the constructor. applySearchFilter and addJoin edit SyncProvider.QueryParams joins,
 * selection and arguments.
 */
package app.search;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.database.SqliteDatabaseOperations;
import app.database2.DatabaseOperations;
import app.database2.DropStep;
import app.database2.SchemaBuilder;
import app.database2.SchemaDef;
import app.gcs2.AppLog;
import app.html.spans.EmptyPatterns;
import app.html.spans.HtmlUtils;

import com.garrobex.providers.SyncProvider;
import com.solmetro.gd.database.sqlite.SQLiteDatabase;
import com.solmetro.gd.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public abstract class SearchIndexTable implements DatabaseOperations
{
    private static final String INDEX_TABLE_NAME = "search_index";
    private static final String KEY_COL_NAME = "docid";
    /**
     * Despite its name this is a prefix: searchColumnName("title") gives "search_title".
     */
    private static final String SEARCH_COL_SUFFIX = "search_";

    /**
     * It uses empty start and end markers with '...' as the ellipsis; the two %d slots take the
     * column index and the token count.
     */
    static final String SVC_SNIPPET_FUNC = "SNIPPET(" + INDEX_TABLE_NAME + ",'', '', '...', %d, %d)";

    public final String tableName;
    public final String keyColumn;
    /**
     * These are content column names; searchColumns holds their index names at the same positions.
     */
    public final String[] columns;
    public final String[] searchColumns;
    /**
     * This is the content column whose text may hold HTML; searchColumn is its index column name.
     */
    public final String sourceColumn;
    public final String searchColumn;
    public final SchemaDef indexSchema;

    public final SQLiteOpenHelper dbHelper;

    public static String searchColumnName(final String col)
    {
        Objects.requireNonNull(col);
        return SEARCH_COL_SUFFIX + col;
    }

    /**
     * Registers the index virtual table for the given version range with one TEXT column per
     * content column. searchOption 1 also adds an item_id column first; the constructor passes 2,
     * so its schema has only the search_ columns.
     */
    public static void addSchemaColumns(final int fromVersion, final int untilVersion,
                                        final SchemaBuilder schema, final String tableName, final String keyCol,
                                        final String[] columns, final int searchOption)
    {
        Objects.requireNonNull(schema);

        final SchemaDef.VirtualTableElement indexTable =
                new SchemaDef.VirtualTableElement(INDEX_TABLE_NAME,
                                                  fromVersion,
                                                  untilVersion);
        schema.schema.addElement(indexTable);

        if(searchOption == 1)
        {
            final String keyReferenceType =
                    "INTEGER REFERENCES (" + tableName + "(" + keyCol + ") NOT NULL)";
            final SchemaDef.ColumnElement itemKeyCol = new SchemaDef.ColumnElement("item_id",
                                                                                   keyReferenceType,
                                                                                   fromVersion,
                                                                                   untilVersion);
            indexTable.columns.add(itemKeyCol);
            indexTable.children.add(itemKeyCol);
        }

        for(final String column : columns)
        {
            final String indexedColName = searchColumnName(column);

            final SchemaDef.ColumnElement searchCol =
                    new SchemaDef.ColumnElement(indexedColName, "TEXT", fromVersion, untilVersion);
            indexTable.columns.add(searchCol);
            indexTable.children.add(searchCol);
        }
    }

    /**
     * A null prepend returns the given array itself, and a null array gives a one-element array;
     * otherwise a new array one longer is built. For example, "a" with ["b","c"] gives
     * ["a","b","c"].
     */
    public static String[] prependToArray(final String prepend, final String[] array)
    {
        if (prepend == null)
        {
            return array;
        }

        if (array == null)
        {
            return new String[]{prepend};
        }

        final int length = array.length;
        final String[] newArray = new String[length + 1];
        System.arraycopy(array, 0, newArray, 1, length);
        newArray[0] = prepend;
        return newArray;
    }

    /**
     * buildSnippetSql(2) yields "SNIPPET(search_index,'', '', '...', 2, 12)"; Locale.US keeps the
     * digits ASCII in every locale.
     */
    public static String buildSnippetSql(final int columnIndex)
    {
        return String.format(Locale.US, SVC_SNIPPET_FUNC, columnIndex, 12);
    }

    /**
     * sourceColumn goes through searchColumnName, so a null one fails here with
     * NullPointerException.
     */
    public SearchIndexTable(final SQLiteOpenHelper dbHelper, final String tableName, final String keyColumn,
                            final String[] columns, final String sourceColumn)
    {
        this.sourceColumn = sourceColumn;
        this.searchColumn = searchColumnName(sourceColumn);

        this.dbHelper = dbHelper;
        this.tableName = tableName;
        this.columns = columns;
        this.keyColumn = keyColumn;

        searchColumns = new String[columns.length];
        // This fills searchColumns parallel to columns, so index i links a content column to its
        // index column throughout the class.
        for(int i=columns.length-1; i >= 0; --i)
        {
            searchColumns[i] = searchColumnName(this.columns[i]);
        }

        // The schema is built once with searchOption 2 and kept in indexSchema, which rebuildIndex
        // drops and recreates.
        final SchemaBuilder builder = new SchemaBuilder(1);
        addSchemaColumns(1, -1, builder, this.tableName, this.keyColumn, this.columns, 2);
        indexSchema = builder.build();
    }

    @Override
    public void insertRow(final String tableName, final long itemId, final ContentValues values)
    {
        if(!tableName.equals(this.tableName))
        {
            // incorrect table
            return;
        }

        // Values are normalized first so that HTML in the source column is stored as plain text.
        final ContentValues newValues = normalizeValues(values);
        final SQLiteDatabase database = dbHelper.getWritableDatabase();

        // buildIndexValues sets docid to itemId, which links this index row to its content row; a
        // result of 0 or less is only logged, not thrown.
        if(database.insert(INDEX_TABLE_NAME, null, buildIndexValues(itemId, newValues)) <= 0)
        {
            AppLog.logInfoMessage(this, "SearchIndexManager", "Failed to insert into search index: " + itemId);
        }
    }

    @Override
    public void deleteRows(final String tableName, final long rowId)
    {
        if(!tableName.equals(this.tableName))
        {
            // incorrect table
            return;
        }

        final SQLiteDatabase database = dbHelper.getWritableDatabase();

        // Index rows are found by docid, which equals the content row id.
        final String selection = "docid = " + Long.toString(rowId);

        if(database.delete(INDEX_TABLE_NAME, selection, null) <= 0)
        {
            AppLog.logInfoMessage(this, "SearchIndexManager", "Failed to delete from search index: " + rowId);
        }
    }

    @Override
    public void upsertRow(final String tableName, final long itemId, final ContentValues values)
    {
        if(!tableName.equals(this.tableName))
        {
            // incorrect table
            return;
        }

        // Calls that touch no indexed column cause no index write.
        if(!hasIndexedValue(values))
        {
            return;
        }

        final ContentValues newValues = normalizeValues(values);
        final SQLiteDatabase database = dbHelper.getWritableDatabase();

        final String where = "docid = " + Long.toString(itemId);
        // Only an UPDATE is issued; if no index row has this docid, the count is 0 and the call is
        // logged.
        if(database.update(INDEX_TABLE_NAME, buildIndexValues(itemId, newValues), where, null) <= 0)
        {
            AppLog.logInfoMessage(this, "SearchIndexManager", "Failed to delete from search index: " + itemId);
        }
    }

    @Override
    public void updateRows(final int matches, final String tableName, final ContentValues values,
                           final String selection, final String[] selectionArgs)
    {
        if(!tableName.equals(this.tableName))
        {
            // incorrect table
            return;
        }

        if(!hasIndexedValue(values))
        {
            return;
        }

        final ContentValues newValues = normalizeValues(values);

        // With no selection every content row is affected, so the whole index is rebuilt instead
        // of being updated column by column.
        if(selection == null)
        {
            rebuildIndex(dbHelper.getWritableDatabase());
        }
        else
        {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            final StringBuilder query = new StringBuilder();
            // The capacity allows one argument per content column plus the caller's selection
            // arguments.
            int valueCount = columns.length;
            if (selectionArgs != null)
            {
                valueCount += selectionArgs.length;
            }
            final List<String> bindArgs = new ArrayList<>(valueCount);

            query.append("UPDATE ");
            query.append(INDEX_TABLE_NAME);
            query.append(" SET ");

            int i = 0;
            for (final String column : columns)
            {
                // Only columns present in the values are SET, and a non-empty bindArgs means a
                // comma is needed. For columns [title, body] with only body given, this builds
                // "UPDATE search_index SET search_body = ?". hasIndexedValue above ensures there
                // is at least one SET.
                if (newValues.containsKey(column))
                {
                    if (!bindArgs.isEmpty())
                    {
                        query.append(", ");
                    }
                    bindArgs.add(newValues.getAsString(column));
                    query.append(searchColumns[i]);
                    query.append(" = ?");
                }
                ++i;
            }

            // Targets the index rows whose docid is the key of a content row matching the caller's
            // selection.
            query.append("\nWHERE " + KEY_COL_NAME + " IN (" + "SELECT ")
                .append(keyColumn)
                .append('\n')
                .append("FROM ")
                .append(this.tableName)
                .append('\n')
                .append("WHERE ")
                .append(selection)
                .append(')');

            // Selection arguments are appended after the SET values because their placeholders
            // come later in the statement.
            if (selectionArgs != null)
            {
                for (final String arg : selectionArgs)
                {
                    bindArgs.add(arg);
                }
            }

            db.execSQL(query.toString(), bindArgs.toArray(new String[bindArgs.size()]));
        }
    }

    @Override
    public void deleteAll(final int count, final String tableName, final String selection,
                          final String[] selectionArgs)
    {
        if(!tableName.equals(this.tableName))
        {
            // incorrect table
            return;
        }

        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        int rowCount = 0;
        final String[] column = {"count(*)"};

        final Cursor cursor = db.query(this.tableName,
                                       column,
                                       null,
                                       null,
                                       null,
                                       null,
                                       null);

        // If the cursor is null, rowCount stays 0, so any positive count leads to a rebuild.
        if(cursor != null)
        {
            try
            {
                cursor.moveToFirst();
                rowCount = cursor.getInt(0);
            }
            finally
            {
                cursor.close();
            }
        }

        // rebuild the whole index when more than half of the rows are affected
        if(count > (rowCount/2))
        {
            rebuildIndex(this.dbHelper.getWritableDatabase());
        }
        else
        {
            final StringBuilder query = new StringBuilder();

            // The LEFT JOIN with IS NULL selects index rows whose docid has no matching content
            // key, and only those rows are deleted.
            query.append("DELETE FROM ").append(INDEX_TABLE_NAME)
                 .append(" WHERE " + KEY_COL_NAME + " IN (\n")
                 .append("SELECT ").append(KEY_COL_NAME).append(" FROM ").append(INDEX_TABLE_NAME)
                    .append('\n')
                 .append("LEFT JOIN ").append(this.tableName)
                    .append(" ON " + KEY_COL_NAME + " = ")
                    .append(this.tableName).append('.').append(keyColumn)
                 .append(" WHERE ").append(this.tableName).append('.').append(keyColumn).append(" IS NULL\n")
                 .append(')');

            db.execSQL(query.toString());
        }
    }

    /**
     * The transaction hooks hold no state and do nothing here.
     */
    @Override
    public void beginTransaction()
    {
    }

    @Override
    public void setTransactionSuccessful()
    {
    }

    @Override
    public void endTransaction()
    {
    }

    /**
     * Points the query at the index table, joins the content table, and filters with MATCH on one
     * index column or on the whole table. The filterColumn query parameter is first remapped
     * through projectionMap and then prefixed; an unknown name throws IllegalArgumentException.
     */
    public void applySearchFilter(final Uri uri, final SyncProvider.QueryParams queryParams,final HashMap<String, String> projectionMap)
    {
        queryParams.table = INDEX_TABLE_NAME;

        String filterColumn = uri.getQueryParameter("filterColumn");
        // Using the table name as the MATCH operand makes full-text search cover every index
        // column.
        if(filterColumn == null || filterColumn.isEmpty())
        {
            // Search in all columns
            filterColumn = INDEX_TABLE_NAME;
        }
        else
        {
            // remap filter column through the projection map
            if (projectionMap != null)
            {
                final String ref = projectionMap.get(filterColumn);
                if (ref != null)
                {
                    filterColumn = ref;
                }
            }

            filterColumn = searchColumnName(filterColumn);
            if(!isSearchColumn(filterColumn))
            {
                throw new IllegalArgumentException("Unknown filter column: " + uri.getQueryParameter("filterColumn"));
            }
        }

        // add the table join constraints
        final StringBuilder sb = new StringBuilder();

        sb.append("LEFT JOIN ").append(tableName);

        sb.append(' ');

        sb.append("ON ").append(keyColumn).append(" = ").append(KEY_COL_NAME);

        // Joining the content table lets the projection reach content columns while the query runs
        // on search_index.
        queryParams.joins = prependToArray(sb.toString(), queryParams.joins);

        sb.setLength(0);

        //append match statement to selection clause
        sb.append(filterColumn).append(" MATCH ?");

        // The existing selection is wrapped in parentheses so any OR inside it stays within the
        // AND.
        if(queryParams.selection != null)
        {
            sb.append(" AND (").append(queryParams.selection).append(')');
        }

        queryParams.selection = sb.toString();

        // prepend search term to selectionArgs
        // trailing * on every term makes it a prefix match
        final String query = uri.getLastPathSegment();
        sb.setLength(0);
        // Each non-empty piece gets a trailing *, which makes it a prefix match; the pieces foo
        // and bar give "foo* bar* ".
        for(final String item : EmptyPatterns.EMPTY_PATTERN.split(query))
        {
            if(!TextUtils.isEmpty(item))
            {
                sb.append(item).append("* ");
            }
        }

        // The term is prepended because MATCH ? is now the first placeholder in the selection.
        queryParams.selectionArgs = prependToArray(sb.toString(), queryParams.selectionArgs);
    }

    private boolean isSearchColumn(final String name)
    {
        for(final String column : searchColumns)
        {
            if(column.equals(name))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * This works the other way from applySearchFilter: it joins the index onto a content-table
     * query. An identical join string already present means the call does nothing, so the same
     * join is never added twice.
     */
    public void addJoin(final SyncProvider.QueryParams queryParams)
    {
        final StringBuilder joinStatement = new StringBuilder();
        joinStatement.append("LEFT JOIN ").append(INDEX_TABLE_NAME);

        joinStatement.append(' ');

        joinStatement.append("ON ").append(keyColumn).append(" = ").append(KEY_COL_NAME);

        if(queryParams.joins != null)
        {
            // the join is already present
            final String join = joinStatement.toString();
            for(final String current : queryParams.joins)
            {
                if(current.equals(join))
                {
                    return;
                }
            }
        }

        queryParams.joins = prependToArray(joinStatement.toString(), queryParams.joins);
    }

    /**
     * A key counts even when its value is null.
     */
    public final boolean hasIndexedValue(final ContentValues values)
    {
        for(final String column : columns)
        {
            if(values.containsKey(column))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Columns absent from values are left out, so an update does not blank index columns it was
     * not given.
     */
    public final ContentValues buildIndexValues(final long id, final ContentValues values)
    {
        final ContentValues searchValues = new ContentValues();
        searchValues.put(KEY_COL_NAME, id);

        for(int i = columns.length - 1; i >= 0; --i)
        {
            if(values.containsKey(columns[i]))
            {
                searchValues.put(searchColumns[i], values.getAsString(columns[i]));
            }
        }

        return searchValues;
    }

    /**
     * A copy is made only when conversion applies, that is, when the source column is present and
     * the type column equals getTypeValue(); a null text becomes "" before conversion. Otherwise
     * the caller's object is returned as it is.
     */
    public final ContentValues normalizeValues(final ContentValues values)
    {
        if(values.containsKey(sourceColumn) && values.containsKey(getTypeColumn())
           && values.getAsInteger(getTypeColumn()) == getTypeValue())
        {
            final ContentValues newValues = new ContentValues(values);
            final String text = newValues.getAsString(sourceColumn);
            newValues.put(sourceColumn, HtmlUtils.htmlToPlainText(text == null ? "" : text));
            return newValues;
        }

        return values;
    }

    public abstract String getTypeColumn();
    public abstract int getTypeValue();
    public abstract void applyQueryParams(Uri uri, SyncProvider.QueryParams queryParams);

    /**
     * Drops the index inside a transaction, recreates it at version 1, and copies every non-source
     * column with one INSERT ... SELECT. It then fills searchColumn row by row with text that is
     * converted when the row's type matches. For columns [title, body] with source body, the copy
     * is "INSERT INTO search_index (docid, search_title) SELECT key, title FROM table".
     */
    public void rebuildIndex(SQLiteDatabase database)
    {
        SqliteDatabaseOperations safeDatabase = new SqliteDatabaseOperations(database);
        indexSchema.runInTransaction(safeDatabase, new DropStep(indexSchema, safeDatabase));
        indexSchema.create(1, safeDatabase);

        final StringBuilder query = new StringBuilder();
        query.append("INSERT INTO ");
        query.append(INDEX_TABLE_NAME);
        query.append(" (");
        query.append(KEY_COL_NAME);
        for(final String column : searchColumns)
        {
            // The source column is skipped here and in the SELECT list below at the same position,
            // which keeps the two lists aligned.
            if(searchColumn == null || !searchColumn.equals(column))
            {
                query.append(", ");
                query.append(column);
            }
        }
        query.append(") \n");
        query.append("SELECT ").append(keyColumn);
        for(final String column : columns)
        {
            if(sourceColumn == null || !sourceColumn.equals(column))
            {
                query.append(", ");
                query.append(column);
            }
        }
        query.append("\nFROM ");
        query.append(tableName);

        database.execSQL(query.toString());

        // plain text conversions
        if(sourceColumn != null)
        {
            final String[] plainTextProjection = new String[]{keyColumn, sourceColumn, getTypeColumn()};
            Cursor cursor = null;

            try
            {
                cursor = database.query(tableName, plainTextProjection, null, null, null, null, null);
                while(cursor.moveToNext())
                {
                    // A null source text is indexed as "".
                    String text = cursor.getString(cursor.getColumnIndex(sourceColumn));

                    if(text == null)
                    {
                        text = "";
                    }

                    int typeColumn = cursor.getColumnIndex(getTypeColumn());
                    // Rows with no type column, or with a different type value, keep their text
                    // unconverted in searchColumn.
                    if(typeColumn != -1 && cursor.getInt(typeColumn) == getTypeValue())
                    {
                        text = HtmlUtils.htmlToPlainText(text);
                    }
                    String rowId = cursor.getString(cursor.getColumnIndex(keyColumn));

                    ContentValues values = new ContentValues();
                    values.put(searchColumn, text);
                    // The row's key value becomes the docid that picks which index row receives
                    // the text.
                    database.update(INDEX_TABLE_NAME, values, "docid = " + rowId, null);
                }
            }
            finally
            {
                if(cursor != null)
                {
                    cursor.close();
                }
            }
        }
    }
}
