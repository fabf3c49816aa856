/*
 * Stores values of one type as JSON text in a single SQLite table, looked up by a string key. Each
 * store fixes its table name and value class. The get, insert and update methods open the database
 * through the shared KeyValueDatabaseHelper and use Gson to convert values, and close closes that
 * helper. The subclasses pick the table name, which must be listed in the helper's TableRegistry
 * for the table to exist.
 */
package store.keyvalue;

import com.google.gson.Gson;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import app.gcs2.AppLog;

import com.garrobex.account.ExchangeAccount;
import com.solmetro.gd.database.sqlite.SQLiteDatabase;

import java.io.Closeable;
import java.io.IOException;

public class EntryStore<V> implements Closeable {
    public String tableName;
    public KeyValueDatabaseHelper helper;
    public Class<V> valueClass;
    public Gson converter = new Gson();

    public EntryStore(final String tableName, final Class<V> valueClass,
                      final KeyValueDatabaseHelper helper) {
        this.helper = helper;
        this.tableName = tableName;
        this.valueClass = valueClass;
    }

    public V get(final String key) {
        AppLog.logErrorMessage(this, "KeyValueStore", "get " + key);
        // A null or empty key returns null without touching the database.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        final SQLiteDatabase db = this.helper.getReadableDatabase();
        final Cursor cursor = db.query(this.tableName, KeyValueDatabaseHelper.Columns.COLUMNS,
                KeyValueDatabaseHelper.Columns.KEY + "=?", toArgs(key), null, null, null);
        final String encoded;
        // The cursor is closed on every path. Only the first matching row is read, and a missing
        // value column gives null.
        try (cursor) {
            if (cursor.moveToFirst()) {
                int i = cursor.getColumnIndex(KeyValueDatabaseHelper.Columns.VALUE);
                encoded = (-1 != i) ? cursor.getString(i) : null;
            }
            else {
                encoded = null;
            }
        }
        if (encoded != null) {
            return this.converter.fromJson(encoded, this.valueClass);
        }
        return null;
    }

    public boolean insert(final String key, final V value) {
        AppLog.logErrorMessage(this, "KeyValueStore", "insert " + key);
        boolean result = false;
        // Empty keys and null values give false. The key column is not unique, so inserting an
        // existing key adds a second row, and get then returns whichever of them comes first; use
        // update to change an existing entry.
        if (!TextUtils.isEmpty(key) && value != null) {
            SQLiteDatabase db = this.helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KeyValueDatabaseHelper.Columns.KEY, key);
            values.put(KeyValueDatabaseHelper.Columns.VALUE, this.converter.toJson(value));
            // A row id of -1 counts as failure.
            result = (-1 != db.insert(this.tableName, null, values));
        }
        return result;
    }

    @Override
    public void close() throws IOException {
        AppLog.logErrorMessage(this, "KeyValueStore", "close");
        this.helper.close();
    }

    public boolean update(final String key, final V value) {

        AppLog.logErrorMessage(this, "KeyValueStore", "update " + key);

        boolean result = false;

        if (!TextUtils.isEmpty(key) && value != null) {

            final SQLiteDatabase db = helper.getWritableDatabase();

            final ContentValues values = new ContentValues();
            values.put(KeyValueDatabaseHelper.Columns.KEY, key);
            values.put(KeyValueDatabaseHelper.Columns.VALUE, converter.toJson(value));

            // True only if at least one row with this key changed; a missing key inserts nothing
            // and gives false.
            result = db.update(tableName, values, KeyValueDatabaseHelper.Columns.KEY + "=?",
                    toArgs(key)) > 0;
        }
        return result;
    }

    /**
     * Wraps the key as the single argument for the "key=?" placeholder, so the key is bound rather
     * than spliced into the SQL text.
     */
    public static String[] toArgs(final String key) {
        return new String[] {key};
    }

    public static class AccountManagerStore extends EntryStore<ExchangeAccount> {
        public AccountManagerStore(final KeyValueDatabaseHelper helper) {
            super("AccountManager", ExchangeAccount.class, helper);
        }
    }

    public static class FolderManagerStore extends EntryStore<String> {
        public FolderManagerStore(final KeyValueDatabaseHelper helper) {
            super("FolderManager", String.class, helper);
        }
    }
}
