/*
 * Backs a content provider with a SQLite database and routes inserts, updates, deletes and queries
 * by the code that the shared uriMatcher gives each Uri. Writes that do not come from the sync
 * adapter are changed on the way: deletes become updates that set `deleted`, updates gain `dirty`
 * bits, and both updates and queries skip rows already marked deleted. Writes go through a
 * per-thread TransactionalDatabase, which wraps the writable database in a transaction and reports
 * changes to the listeners from createListeners. insert, update and delete open that transaction
 * around the base class's handling, and query wraps its base call in a transaction on the readable
 * database.
 */
package com.garrobex.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.TextUtils;

import app.notes.list.AppHelpers;
import app.database2.DbAccess;
import app.database2.DatabaseHelper;
import app.database2.DatabaseOperations;
import app.gcs2.AppLog;
import com.google.common.base.Preconditions;

import com.solmetro.gd.database.sqlite.SQLiteDatabase;
import com.solmetro.gd.database.sqlite.SQLiteOpenHelper;
import com.solmetro.gd.database.sqlite.SQLiteTransactionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Subclasses supply the Uri codes and the listeners. dbHelper must be set before any database
 * method returns data, because each access checks it for null and falls back to 0 or null.
 */
public abstract class SyncProvider extends GDPIMContentProviderBase {

    /**
     * Utility class that supports joins.
     */
    public final class QueryParams {
        public String table = null;
        public String[] projection = null;
        public String selection = null;
        public String[] selectionArgs = null;
        public String sortOrder = null;
        /**
         * Raw SQL fragments placed after the FROM clause, one per line; a non-null value makes
         * queryWithParams build a raw query instead of calling query.
         */
        public String[] joins = null;
        /**
         * Uri match code that queryWithParams passes to isAcceptableCode to decide whether deleted
         * rows are filtered out.
         */
        public Integer type = null;
    }

    /**
     * Each thread gets its own map, so a TransactionalDatabase and its listeners are never shared
     * between threads. Weak keys let an entry go once its SQLiteDatabase instance is no longer
     * referenced.
     */
    public ThreadLocal<WeakHashMap<SQLiteDatabase,TransactionalDatabase>> threadLocalDatabases;
    public WeakHashMap<SQLiteDatabase, TransactionalDatabase> databaseTransactions;

    /**
     * Static, so every provider instance registers its Uris into this one matcher;
     * initializeProvider locks on it while registering.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * The class that controls versioning, creating and upgrading of the database.
     */
    public DatabaseHelper dbHelper = null;

    /**
     * Called by initializeProvider while it holds the lock on uriMatcher.
     */
    public abstract void initUriMatcher(final UriMatcher inUriMatcher);
    /**
     * Called by getTransactionalDatabase once per thread and database instance. A null result is
     * allowed and yields a TransactionalDatabase with no listeners.
     */
    public abstract List<DatabaseOperations> createListeners();

    public SyncProvider() {
        threadLocalDatabases = new ThreadLocal<WeakHashMap<SQLiteDatabase,TransactionalDatabase>>() {
            @Override
            public WeakHashMap<SQLiteDatabase,TransactionalDatabase> initialValue() {
                return new WeakHashMap<>();
            }
        };
        // This map belongs to the thread running the constructor. getTransactionalDatabase uses
        // the calling thread's own map from threadLocalDatabases.
        databaseTransactions = threadLocalDatabases.get();
    }

    @Override
    public void releaseResources() {
        // After this, getTransactionalDatabase and getReadDatabase return null, so every CRUD
        // method logs and returns 0 or null until dbHelper is set again.
        if (dbHelper != null) {
            dbHelper.close();
        }
        dbHelper = null;
    }

    @Override
    public SQLiteOpenHelper[] getHelpers(boolean b) {
        // Always a one-element array, even while dbHelper is null; the boolean argument is not
        // used.
        SQLiteOpenHelper[] retval = new SQLiteOpenHelper[1];
        retval[0] = this.dbHelper;
        return retval;
    }

    @Override
    public boolean isAvailable() {
        AppLog.logErrorMessage(this, "gp-lifecycle", "pimOnCreate");
        getContext();

        // Registers the Uri codes before reporting the provider as ready; the result is true in
        // every case.
        initializeProvider();
        return true;
    }

    @Override
    public Bundle handleCall(String method, String arg, Bundle extras) {
        // No custom call methods are handled; every method name gets null.
        return null;
    }

    public final void initializeProvider() {
        AppLog.logErrorMessage(this, "gp-lifecycle", "initialize");
        // Serializes registration because the matcher is static and shared across instances.
        synchronized (uriMatcher) {
            initUriMatcher(uriMatcher);
        }
    }

    public void notifyOrDefer(final Uri uri) {
        // When a pending set exists, the Uri is only collected there; the LinkedHashSet drops
        // repeats and keeps first-seen order. Otherwise observers are told at once.
        LinkedHashSet<Uri> set = pendingUris.get();
        if (set != null) {
            set.add(uri);
        } else {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    public void notifyItemChange(final Uri uri, final long id) {
        // Appends the id as a path segment, e.g. a Uri ending in "notes" with id 42 is notified as
        // one ending in "notes/42".
        notifyOrDefer(uri.buildUpon().appendPath(String.valueOf(id)).build());
    }

    public int getDirtyFlags(final Uri uri,
                                final String selectionClause, final String[] selectionArgs) {
        final String[] projection = new String[] {"dirty"};

        int result = 0;
        // Goes through this provider's query, so the read runs inside a transaction on the
        // readable database. Only the first matching row is read, and the result is 0 when no row
        // matches.
        try (Cursor cursor = query(uri, projection, selectionClause, selectionArgs, null, null)) {
            if ((cursor != null) && cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        }
        return result;
    }

    public ContentValues fillServerId(final ContentValues contentValues,
                                         final String tableName,
                                         final String selectionClause, final String[] selectionArgs) {
        final String[] projection = new String[] {"syncServerId"};
        // Queries the table directly rather than through query, so the server id is read whatever
        // the row's deleted flag. When no row matches, contentValues comes back unchanged;
        // otherwise it is changed in place and returned.
        try (Cursor cursor = dbHelper.getReadableDatabase().query(tableName, projection, selectionClause, selectionArgs, null, null, null)) {
            if ((cursor != null) && cursor.moveToFirst()) {
                contentValues.put("syncServerId", cursor.getString(0));
            }
        }
        return contentValues;
    }

    public boolean hasBodyColumn(Set<String> columns) {
        return columns.contains("body");
    }

    public void checkProjection(final String[] projection, final String[] allowedColumns) {
        // A null projection means all columns and passes. Otherwise every requested name must be
        // allowed, e.g. {"title","x"} against {"title"} throws.
        if (projection != null) {
            final List<String> requestedList = Arrays.asList(projection);
            final List<String> allowedList = Arrays.asList(allowedColumns);

            if (!allowedList.containsAll(requestedList)) {
                throw new IllegalArgumentException("Invalid projection: " + Arrays.toString(projection));
            }
        }
    }

    /**
     * For URIs that do not come from the sync adapter, rows of tracked types are
     * flagged as `deleted` instead of being removed.
     */
    public int deleteRecords(final Uri uri, String table, String selection, String[] selectionArgs) {
        DbAccess db = getTransactionalDatabase();
        if (db == null) {
            AppLog.logErrorMessage(this, "SyncProvider", "null database");
            return 0;
        }

        int recordCount = 0;

        int code = AppHelpers.matchUriOrThrow(uriMatcher, uri);
        // The soft delete applies only to app Uris whose code is acceptable. The sync adapter and
        // other codes fall through to a real delete below.
        if (!AppHelpers.isSyncAdapterUri(uri)) {
            if (AppHelpers.isAcceptableCode(code)) {
                // Set a flag in the database
                ContentValues values = new ContentValues();
                values.put("deleted", 1);
                // Goes through updateRecords, so the row also gets dirty bit 1 (values hold no
                // body), and rows already deleted are excluded. For example, a row with dirty 0
                // ends with deleted 1 and dirty 1.
                recordCount = updateRecords(uri, table, values, selection, selectionArgs);
                return recordCount;
            }
        }

        // Codes other than 0, 1 and 9 delete nothing and return 0.
        switch (code) {
            // 1 addresses a single row by id
            case 1:
                long id = AppHelpers.parseIdFromUri(uri, code);
                recordCount = db.deleteById(table, id);
                break;
            // 0 and 9 delete by the caller's selection instead of a single id.
            case 0:
            case 9:
                recordCount = db.delete2(table, selection, selectionArgs);
                break;
        }

        return recordCount;
    }

    public Uri insertRecord(Uri uri, String table, ContentValues contentValues) {
        DbAccess db = getTransactionalDatabase();
        if (db == null) {
            AppLog.logErrorMessage(this, "SyncProvider", "null database");
            return null;
        }

        int code = AppHelpers.matchUriOrThrow(uriMatcher, uri);
        switch (code) {
            case 0:
            case 9:
                // Uses CONFLICT_REPLACE inside insert2, so a row that clashes with a unique key
                // replaces the old row rather than failing. Any code other than 0 or 9 inserts
                // nothing and returns null.
                final long rowId = db.insert2(table, "foo", contentValues);
                return ContentUris.withAppendedId(uri, rowId);
            default:
                break;
        }

        return null;
    }

    public int updateRecords(final Uri uri, String table, ContentValues values, String selection, String[] selectionArgs) {
        DbAccess db = getTransactionalDatabase();
        if (db == null) {
            AppLog.logErrorMessage(this, "SyncProvider", "null database");
            return 0;
        }

        int recordCount = 0;
        final int code = AppHelpers.matchUriOrThrow(uriMatcher, uri);

        // if the `dirty` field is not set for this update, then mark the row as dirty.
        if (!AppHelpers.isSyncAdapterUri(uri)) {
            if (AppHelpers.isAcceptableCode(code)) {
                // add the dirty flag if not already present
                final Set<String> updatedKeys = values.keySet();
                // A caller-supplied dirty value is kept; only the body bit is added when the body
                // changes, e.g. dirty 2 with body becomes 2 | 0x10 = 18.
                if (updatedKeys.contains("dirty")) {
                    if (hasBodyColumn(updatedKeys)) {
                        // 0x10 marks a changed body
                        int newDirtyValue = values.getAsInteger("dirty") | 0x10;
                        values.put("dirty", newDirtyValue);
                    }

                } else {
                    // Reads the current flags of the first matching row and ORs in the new bits,
                    // so bits that are already set stay set. For example, flags 0 with a body
                    // change give 0 | 1 | 0x10 = 0x11 (17), and flags 0x10 without a body give
                    // 0x11 as well.
                    final int oldDirtyFlags = getDirtyFlags(uri, selection, selectionArgs);
                    int newDirtyValue = oldDirtyFlags;

                    // 1 marks a changed row, 0x10 a changed body
                    newDirtyValue = newDirtyValue | 1;
                    if (hasBodyColumn(updatedKeys)) {
                        newDirtyValue = newDirtyValue | 0x10;
                    }
                    values.put("dirty", newDirtyValue);
                }

                // Prevent updates to rows marked for deletion.
                selection = appendSelection("deleted != 1", selection);
            }
        }

        // Codes other than 0, 1 and 9 update nothing and return 0.
        switch (code) {
            case 0:
            case 9:
                {
                    recordCount = db.update2(table, values, selection, selectionArgs);
                    break;
                }

            // 1 addresses a single row by id
            case 1:
                // For app URIs updateById also matches the selection built above, so rows marked
                // deleted are left alone; for sync-adapter URIs it feeds only the server-id probe.
                final long id = AppHelpers.parseIdFromUri(uri, code);
                if (AppHelpers.isSyncAdapterUri(uri)) {
                    // reset the deleted flag unless the row has no server id yet
                    selection = byIdSelection(String.valueOf(id), selection);
                    selection = appendSelection(selection, "syncServerId IS NULL");
                    final String[] projection = new String[] {"rowid"};
                    SQLiteDatabase readDb = getReadDatabase();
                    try (Cursor cursor = readDb.query(table, projection, selection, selectionArgs, null, null, null)) {
                        if (cursor != null) {
                            // Zero rows means the row has a server id or does not exist, so
                            // `deleted` is cleared. For example, row 5 with a server id gets
                            // deleted 0, while row 5 with a null server id keeps its flag.
                            if (cursor.getCount() == 0) {
                                values.put("deleted", 0);
                            }
                        }
                    }
                }
                // Sync-adapter updates go by id alone, because the selection built above was for
                // the probe only.
                recordCount = AppHelpers.isSyncAdapterUri(uri)
                        ? db.updateById(table, id, values, null, null)
                        : db.updateById(table, id, values, selection, selectionArgs);
                break;

            default:
                break;
        }

        return recordCount;
    }

    public Cursor queryWithParams(final Uri uri, final QueryParams qp) {

        SQLiteDatabase readDb = getReadDatabase();
        if (readDb == null) {
            AppLog.logErrorMessage(this, "SyncProvider", "null database");
            return null;
        }

        // The deleted filter uses qp.type rather than matching the Uri here, so callers must set
        // type to the Uri's code.
        if (!AppHelpers.isSyncAdapterUri(uri) && AppHelpers.isAcceptableCode(qp.type)) {
            String deletedColumn = "deleted";

            List<String> projectionList = new ArrayList<>(Arrays.asList(qp.projection));
            // Adds `deleted` to the columns when missing. The array is copied, so the caller's
            // QueryParams now holds the longer projection.
            if (!projectionList.contains(deletedColumn)) {
                qp.projection = Arrays.copyOf(qp.projection, qp.projection.length + 1);
                qp.projection[qp.projection.length - 1] = deletedColumn;
            }

            qp.selection = appendSelection("deleted != 1", qp.selection);
        }

        Cursor cursor = null;

        if (qp.joins == null) {
            cursor = readDb.query(qp.table, qp.projection, qp.selection, qp.selectionArgs,
                    null, null, qp.sortOrder);
        } else {
            // Builds, for example, "SELECT a, b\nFROM t\nJOIN u ON ...\nWHERE deleted != 1\nORDER
            // BY a". selectionArgs still bind to the placeholders in the selection.
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT ");
            builder.append(TextUtils.join(", ", qp.projection));
            builder.append("\n");
            builder.append("FROM ");
            builder.append(qp.table);

            if (qp.joins != null) {
                for (String join : qp.joins) {
                    builder.append("\n");
                    builder.append(join);
                }
            }
            if (qp.selection != null && !qp.selection.isEmpty()) {
                builder.append("\nWHERE ");
                builder.append(qp.selection);
            }
            if (qp.sortOrder != null && !qp.sortOrder.isEmpty()) {
                builder.append("\n");
                builder.append("ORDER BY ");
                builder.append(qp.sortOrder);
            }

            String query = builder.toString();
            cursor = readDb.rawQuery(query, qp.selectionArgs);
        }

        if (cursor != null) {
            // Lets observers of the Uri, or of Uris notified through notifyOrDefer, know when to
            // reload this cursor.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        DbAccess db = getTransactionalDatabase();
        if (db == null) {
            AppLog.logErrorMessage(this, "SyncProvider", "null database");
            return null;
        }

        Uri result = null;

        // Perform operation on the database
        db.beginBatch();
        try {
            result = super.insert(uri, contentValues);
            // Marks the transaction successful only when the base insert returns normally. If it
            // throws, endBatch ends the transaction without this mark and it rolls back.
            db.flush();
        } finally {
            db.endBatch();
        }

        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        DbAccess db = getTransactionalDatabase();
        if (db == null) {
            AppLog.logErrorMessage(this, "SyncProvider", "null database");
            return 0;
        }

        int result;

        // Perform operation on the database
        db.beginBatch();
        try {
            result = super.update(uri, values, selection, selectionArgs);
            db.flush();
        } finally {
            db.endBatch();
        }

        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        DbAccess db = getTransactionalDatabase();
        if (db == null) {
            AppLog.logErrorMessage(this, "SyncProvider", "null database");
            return 0;
        }

        int result;

        // Perform operation on the database
        db.beginBatch();
        try {
            result = super.delete(uri, selection, selectionArgs);
            db.flush();
        } finally {
            db.endBatch();
        }

        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal) {
        SQLiteDatabase db = getReadDatabase();
        if (db == null) {
            AppLog.logErrorMessage(this, "SyncProvider", "null database");
            return null;
        }

        Cursor cursor;

        // Perform operation on the database
        db.beginTransaction();
        try {
            cursor = super.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return cursor;
    }

    public DbAccess getTransactionalDatabase() {
        SQLiteDatabase db = null;
        if (dbHelper == null) {
            AppLog.logVerboseMessage(this, "SyncProvider", "null database");
        } else {
            // Writes always use the writable database; the map below is keyed by that instance.
            db = dbHelper.getWritableDatabase();
        }
        if (db == null) {
            return null;
        }

        // re-use the transactional object if one is already setup
        final WeakHashMap<SQLiteDatabase, TransactionalDatabase> transactions = threadLocalDatabases.get();
        if (transactions.containsKey(db)) {
            // Listeners are created once per database instance and thread and kept, so
            // createListeners runs again only for a database not yet in this thread's map.
            return transactions.get(db);
        }

        // otherwise add another transaction for this thread
        final List<DatabaseOperations> operations = createListeners();
        // Stored before it is returned, so later lookups on this thread reuse this object and its
        // listeners.
        TransactionalDatabase t = new TransactionalDatabase(db, operations);
        transactions.put(db, t);
        return t;
    }

    public SQLiteDatabase getReadDatabase() {
        if (dbHelper == null) {
            AppLog.logVerboseMessage(this, "SyncProvider", "null database");
            return null;
        }
        return dbHelper.getReadableDatabase();
    }

    /**
     * Wraps one database for one thread. Each write reports to every listener only when it changes
     * at least one row, and the transaction callbacks below frame those reports.
     */
    public class TransactionalDatabase implements DbAccess, SQLiteTransactionListener {
        public final SQLiteDatabase database;
        /**
         * Listeners are called in list order for every event.
         */
        public ArrayList<DatabaseOperations> listeners = new ArrayList<>();

        public TransactionalDatabase(SQLiteDatabase db, List<DatabaseOperations> operations) {
            Preconditions.checkNotNull(db, "db should not be null");
            database = db;

            if (operations != null) {
                listeners.addAll(operations);
            }
        }

        @Override
        public void beginBatch() {
            // Registers this object as the transaction listener, so onBegin, onCommit or
            // onRollback fire for the batch.
            database.beginTransactionWithListener(this);
        }

        @Override
        public void endBatch() {
            database.endTransaction();
        }

        //
        // DbAccess
        //

        @Override
        public int delete2(String table, String whereClause, String[] whereArgs) {
            // Listeners get the affected count and the original clause, not the ids of the deleted
            // rows.
            final int count = database.delete(table, whereClause, whereArgs);
            if (count > 0) {
                for (DatabaseOperations op : listeners) {
                    op.deleteAll(count, table, whereClause, whereArgs);
                }
            }
            return count;
        }

        @Override
        public int deleteById(String table, long id) {
            // The id clause is built by byIdSelection with no extra condition, so exactly one id
            // is targeted.
            final String selection = byIdSelection(String.valueOf(id), null);
            final int count = database.delete(table, selection, null);
            if (count > 0) {
                for (DatabaseOperations op : listeners) {
                    op.deleteRows(table, id);
                }
            }
            return count;
        }

        @Override
        public long insert2(String table, String nullColumnHack, ContentValues initialValues) {
            long rowId = database.insertWithOnConflict(table, nullColumnHack, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
            // -1 means the insert failed, and then no listener is told.
            if (rowId != -1) {
                for(DatabaseOperations op : listeners) {
                    op.insertRow(table, rowId, initialValues);
                }
            }
            return rowId;
        }

        @Override
        public int update2(String table, ContentValues values, String whereClause, String[] whereArgs) {
            int count = database.update(table, values, whereClause, whereArgs);
            if (count > 0) {
                for (DatabaseOperations op : listeners) {
                    op.updateRows(count, table, values, whereClause, whereArgs);
                }
            }
            return count;
        }

        @Override
        public int updateById(String table, long id, ContentValues values, String whereClause, String[] whereArgs) {
            // byIdSelection combines the id with the caller's clause, and whereArgs bind to that
            // clause's placeholders.
            final String selection = byIdSelection(String.valueOf(id), whereClause);

            int count = database.update(table, values, selection, whereArgs);
            if (count > 0) {
                for (DatabaseOperations op : listeners) {
                    // Listeners get the id and the new values, not the row's full state.
                    op.upsertRow(table, id, values);
                }
            }
            return count;
        }

        @Override
        public void flush() {
            // Only marks success; the commit itself happens in endBatch.
            database.setTransactionSuccessful();
        }

        //
        // SQLiteTransactionListener
        //

        @Override
        public void onBegin() {
            // Fires when beginBatch opens the transaction, before any write in it.
            for (DatabaseOperations op : listeners) {
                op.beginTransaction();
            }
        }

        @Override
        public void onCommit() {
            // Fires when endBatch commits a transaction that flush marked as successful.
            for (DatabaseOperations op : listeners) {
                op.endTransaction();
            }
        }

        @Override
        public void onRollback() {
            // Runs when the transaction rolls back after listeners have already been told of
            // changes made inside it; it ends their transaction as a commit does.
            for (DatabaseOperations op : listeners) {
                op.endTransaction();
            }
        }
    }
}
