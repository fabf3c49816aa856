/*
 * Base content provider that wraps the subclass's data methods in error handling and in
 * transactions across several databases. insert, query, update and delete call the abstract
 * *Internal methods, log any exception and return null or 0. applyBatch and bulkInsert begin a
 * transaction on every writable database from getHelpers(false), mark them successful only if the
 * whole call returns, and end them in reverse order. pendingUris is set only on a thread inside
 * applyBatch; there it makes update and delete rethrow, and its URIs are notified after the
 * transactions end. dump prints row counts per table.
 */
package com.garrobex.providers;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import app.database.SqliteDatabaseOperations;
import app.notes.database.SqliteHelper;
import app.database2.DatabaseHelper;
import app.gcs2.AppLog;

import com.solmetro.gd.database.sqlite.SQLiteDatabase;
import com.solmetro.gd.database.sqlite.SQLiteOpenHelper;
import com.solmetro.utils.ContentProvider;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashSet;

public abstract class GDPIMContentProviderBase extends ContentProvider{

    /**
     * Each thread has its own value, so batches on different threads keep separate sets, and it is
     * null outside applyBatch.
     */
    public ThreadLocal<LinkedHashSet<Uri>> pendingUris = new ThreadLocal<>();



    @Override
    public void onUnlocked() {
        AppLog.logErrorMessage(this, "gp-lifecycle", "onCreateUnlocked");

        // Called before onInitialize, and its result is not used here.
        isAvailable();

        //Do appropriate setup work
        onInitialize();
    }

    /**
     * For example, appendSelection("a=1", "b=2") gives "a=1 AND (b=2)", and a null clause returns
     * original unchanged.
     */
    public static String appendSelection(String original, String clause) {
        if (clause == null) {
            return original;
        }

        StringBuilder builder = new StringBuilder(original);
        builder.append(" AND (");
        builder.append(clause);
        builder.append(')');
        return builder.toString();
    }

    /**
     * For example, byIdSelection("5", "x=1") gives "_id=5 AND (x=1)", and a null where gives just
     * "_id=5".
     */
    public static String byIdSelection(String id, String where) {
        StringBuilder sb = new StringBuilder(256);
        sb.append("_id");
        sb.append('=');
        sb.append(id);
        if (where != null) {
            sb.append(" AND (");
            sb.append(where);
            sb.append(')');
        }
        return sb.toString();
    }

    public abstract boolean isAvailable();

    public abstract void onInitialize();

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // A fresh set marks this thread as inside a batch, so update and delete rethrow instead of
        // swallowing.
        pendingUris.set(new LinkedHashSet<>());
        ArrayList<SQLiteDatabase> databases = getWritableDatabases();
        try {
            beginTransactions(databases);
            ContentProviderResult[] result;
            try {
                result = super.applyBatch(operations);
            } catch (RuntimeException e) {
                // A failed delete or update, rethrown above, fails the batch as a failed insert does.
                throw new OperationApplicationException(e.getMessage(), e);
            }
            // Reached only when every operation returned, so any exception ends the transactions
            // without marking them successful.
            markTransactionsSuccessful(databases);
            return result;
        } finally {
            endTransactions(databases);
            // Runs whether the batch succeeded or failed, and only after every transaction has
            // ended.
            notifyUris(pendingUris.get());
            // Removing the set lets later calls on the same thread swallow exceptions again.
            pendingUris.remove();
        }
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
    }

    public void beginTransactions(ArrayList<SQLiteDatabase> databases) {
        for (SQLiteDatabase db : databases) {
            db.beginTransaction();
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // No pendingUris set is installed here, so no URIs are queued for notification and the
        // update and delete exceptions stay swallowed.
        ArrayList<SQLiteDatabase> databases = getWritableDatabases();
        try {
            for (SQLiteDatabase db : databases) {
                db.beginTransaction();
            }
            int count = super.bulkInsert(uri, values);
            for (SQLiteDatabase db : databases) {
                db.setTransactionSuccessful();
            }
            return count;
        } finally {
            // Transactions end in the reverse order of the one they were begun in.
            for (int i = databases.size() - 1; i >= 0; i--) {
                databases.get(i).endTransaction();
            }
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        return handleCall(method, arg, extras);
    }

    /**
     * Ends the most recently begun transaction first, the reverse of beginTransactions.
     */
    public void endTransactions(ArrayList<SQLiteDatabase> databases) {
        int size = databases.size();
        for (int i = size - 1; i >= 0; --i) {
            databases.get(i).endTransaction();
        }
    }

    public void markTransactionsSuccessful(ArrayList<SQLiteDatabase> databases) {
        for (SQLiteDatabase db : databases) {
            db.setTransactionSuccessful();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Exceptions are logged and swallowed, so callers get 0 instead of an exception, except
        // inside applyBatch on this thread, where they are rethrown so the batch is not committed.
        // Insert and query return null, and update returns 0, in the same way.
        int returnValue = 0;
        try {
            returnValue = deleteInternal(uri, selection, selectionArgs);
        } catch (Exception e) {
            AppLog.logInfoFormat(this, "PIMBCP", "Exception during delete: %s", e.getMessage());
            if (pendingUris.get() != null) {
                throw e;
            }
        }
        return returnValue;
    }

    public abstract Bundle handleCall(String method, String arg, Bundle extras);

    public abstract int deleteInternal(Uri uri, String selection, String[] selectionArgs);

    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        // Uses the read-only helpers and dumps only DatabaseHelper instances, skipping any other
        // kind.
        for (SQLiteOpenHelper helper : getHelpers(true)) {
            if (helper instanceof DatabaseHelper) {
                DatabaseHelper databaseHelper = (DatabaseHelper) helper;
                SQLiteDatabase db;

                db = databaseHelper.getReadableDatabase();
                SqliteDatabaseOperations dbOps = new SqliteDatabaseOperations(db);
                // Lists user tables and leaves out the android_ and sqlite_ tables, such as
                // android_metadata and sqlite_sequence.
                final String tablesQueryString = "SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'android_%' AND name NOT LIKE 'sqlite_%'";
                final Cursor tablesCursor = dbOps.rawQuery(tablesQueryString, null);
                if (tablesCursor != null) {
                    try {
                        // Next row ids are only available when the sqlite_sequence table exists
                        boolean useSeq = false;
                        // The sequence lookup is tried only when the database is writable, and
                        // otherwise every table prints 'info not available'.
                        if (dbOps.isWritable()) {
                            Cursor seqCursor = dbOps.rawQuery(
                                    "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                                    new String[] { "table", "sqlite_sequence" });
                            if (seqCursor != null) {
                                try {
                                    if (seqCursor.moveToFirst()) {
                                        // A count above zero means sqlite_sequence exists.
                                        useSeq = seqCursor.getInt(0) > 0;
                                    }
                                } finally {
                                    seqCursor.close();
                                }
                            }
                        }
                        writer.printf("Dumping table info: %d rows\n", tablesCursor.getCount());
                        while (tablesCursor.moveToNext()) {
                            String currentTableName = tablesCursor.getString(0);
                            // The table name comes from sqlite_master and is put straight into the
                            // query text.
                            String rowCountQuery = String.format("SELECT count(*) FROM %s", currentTableName);
                            long numRows = SqliteHelper.queryLong(dbOps, rowCountQuery);

                            if (useSeq) {
                                String seqQuery = String
                                        .format("SELECT seq FROM sqlite_sequence WHERE name='%s'", currentTableName);
                                // sqlite_sequence has rows only for tables declared with
                                // AUTOINCREMENT.
                                long nextId = SqliteHelper.queryLong(dbOps, seqQuery);

                                writer.printf("Table %s: numRows=%d, nextRowId=%d\n",
                                        currentTableName, numRows, nextId);
                            } else {
                                writer.printf("Table %s: numRows=%d, nextRowId='info not available'\n",
                                        currentTableName, numRows);
                            }
                        }
                    } finally {
                        tablesCursor.close();
                    }
                }
            }
        }
    }

    public abstract SQLiteOpenHelper[] getHelpers(boolean readOnly);

    /**
     * Null helpers and null databases are logged with their helper index and skipped, so the list
     * can be shorter than the helper array, or empty.
     */
    public final ArrayList<SQLiteDatabase> getWritableDatabases() {
        SQLiteOpenHelper[] helpers = getHelpers(false);
        ArrayList<SQLiteDatabase> databases = new ArrayList<SQLiteDatabase>();
        for (int i = 0; i < helpers.length; ++i) {
            if (helpers[i] != null) {
                SQLiteDatabase db = helpers[i].getWritableDatabase();
                if (db != null) {
                    databases.add(db);
                } else {
                    AppLog.logVerboseMessage(this, "PIMBCP", "null database " + i);
                }
            } else {
                AppLog.logVerboseMessage(this, "PIMBCP", "null database helper " + i);
            }
        }
        return databases;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri returnValue = null;
        try {
            // Unlike update and delete, an exception here is never rethrown, even inside
            // applyBatch.
            returnValue = insertInternal(uri, values);
        } catch (Exception e) {
            AppLog.logInfoFormat(this, "PIMBCP", "Exception during insert: %s", e.getMessage());
        }
        return returnValue;
    }

    public abstract Uri insertInternal(Uri uri, ContentValues values);

    /**
     * A null set, or no context yet, sends no notification. The LinkedHashSet keeps insertion
     * order and holds each URI once, so each URI is notified once.
     */
    public void notifyUris(LinkedHashSet<Uri> uriSet) {
        if (uriSet != null) {
            Context context = getContext();
            if (context != null) {

                ContentResolver contentResolver = context.getContentResolver();
                for (Uri uri : uriSet) {
                    // A null observer notifies every registered observer of the URI.
                    contentResolver.notifyChange(uri, null);
                    AppLog.logErrorFormat(this, "PIMBCP",
                            "processBatchedNotificationUris:: %s", uri.toString());
                }
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor returnValue = null;
        try {
            returnValue = queryInternal(uri, projection, selection, selectionArgs, sortOrder);
        }
        catch (Exception e) {
            e.printStackTrace();
            AppLog.logInfoFormat(this, "PIMBCP", "Exception during query: %s", e.getMessage());
        }
        return returnValue;
    }

    public abstract Cursor queryInternal(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    @Override
    public void shutdown() {
        // The subclass releases its resources before the parent shutdown runs.
        releaseResources();
        super.shutdown();
    }

    public abstract void releaseResources();

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int returnValue = 0;
        try {
            returnValue = updateInternal(uri, values, selection, selectionArgs);
        } catch (Exception e) {
            AppLog.logInfoFormatWithThrowable(this, "PIMBCP", e, "Exception during update: %s", e.getMessage());
            if (pendingUris.get() != null) {
                throw e;
            }
        }
        return returnValue;
    }

    public abstract int updateInternal(Uri uri, ContentValues values, String selection, String[] selectionArgs);

}
