/*
 * Adapts a library SQLiteDatabase to DatabaseOperations by forwarding every interface call
 * unchanged to the wrapped database, with no checks, retries or transaction bookkeeping of its
 * own. Results, Cursors and exceptions come straight from the database. Three extra methods, which
 * are not on the interface, report the database path, whether it is open and whether it can be
 * written.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.solmetro.gd.database.sqlite.SQLiteDatabase;
import com.solmetro.gd.database.sqlite.SQLiteStatement;
import com.solmetro.gd.database.sqlite.SQLiteTransactionListener;

public class SqliteDatabaseOperations implements DatabaseOperations<SQLiteTransactionListener, SQLiteStatement> {

    /**
     * Public and non-final, so callers can read or replace the wrapped database; every method
     * reads this field at call time, so a replacement affects all later calls.
     */
    public SQLiteDatabase database;

    /**
     * Stores the database as given; a null shows up only on the first forwarded call, as a
     * NullPointerException.
     */
    public SqliteDatabaseOperations(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public void endTransaction() {
        database.endTransaction();
    }

    @Override
    public void beginTransaction() {
        database.beginTransaction();
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    @Override
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return database.insert(table, nullColumnHack, values);
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    @Override
    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    @Override
    public void execSql(String sql) {
        // The interface name execSql maps to the library's execSQL, and the SQL string is run
        // exactly as passed.
        database.execSQL(sql);
    }

    @Override
    public boolean inTransaction() {
        return database.inTransaction();
    }

    @Override
    public Cursor query(boolean distinct, String table, String[] columns,
                        String selection, String[] selectionArgs, String groupBy,
                        String having, String orderBy, String limit) {
        // Every argument is forwarded in the same order, so a null selection, groupBy, having,
        // orderBy or limit reaches the library unchanged.
        return database.query(distinct, table, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit);
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    @Override
    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues initialValues, int conflictAlgorithm) {
        // The conflict algorithm int is passed through untouched, and the returned row id is the
        // library's result.
        return database.insertWithOnConflict(table, nullColumnHack, initialValues, conflictAlgorithm);
    }

    public String getPath() {
        return database.getPath();
    }

    public boolean isOpen() {
        return database.isOpen();
    }

    /**
     * Inverts isReadOnly, so a database that reports read-only gives false and any other database
     * gives true.
     */
    public boolean isWritable() {
        return !database.isReadOnly();
    }

}
