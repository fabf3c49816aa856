/*
 * Opens the KeyValue.db SQLite database at schema version 3 and creates its key-value tables.
 * TableRegistry maps each schema version to the table names that version needs. createTables turns
 * each of those names into a table with id, key and value columns, and both onCreate and onUpgrade
 * go through it.
 */
package store.keyvalue;

import android.annotation.SuppressLint;
import android.content.Context;

import app.gcs2.AppLog;

import com.solmetro.gd.database.sqlite.SQLiteDatabase;
import com.solmetro.gd.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

public class KeyValueDatabaseHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "KeyValue.db";

    public final TableRegistry tables = new TableRegistry();

    public KeyValueDatabaseHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Throws IllegalStateException for a version with no registry entry. Because of IF NOT EXISTS,
     * rerunning it keeps existing tables and their rows, so an upgrade from 2 to 3 only adds
     * whichever of the four tables are absent.
     */
    public final void createTables(final int version, final SQLiteDatabase db) {
        if (this.tables.tablesByVersion.containsKey(version)) {
            for (final String tableName : this.tables.tablesByVersion.get(version)) {
                StringBuilder sqlCommand = new StringBuilder()
                        .append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
                        .append(KeyValueDatabaseHelper.Columns.ID).append(" INTEGER PRIMARY KEY,")
                        .append(KeyValueDatabaseHelper.Columns.KEY).append(" TEXT").append(",")
                        .append(KeyValueDatabaseHelper.Columns.VALUE).append(" TEXT")
                        .append(" )");

                db.execSQL(sqlCommand.toString());
            }
        }
        else {
            throw new IllegalStateException("Stores for " + version + " version not defined");
        }
    }


    @Override
    public void onCreate(final SQLiteDatabase db) {
        AppLog.logErrorMessage(this, "KeyValueDatabaseHelper", "onCreate");
        this.createTables(DATABASE_VERSION, db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        AppLog.logErrorMessage(this, "KeyValueDatabaseHelper", "onUpgrade");
        // Older databases get the tables of the new version; later ones need no migration
        if (oldVersion < DATABASE_VERSION) {
            // The lookup uses newVersion, so it must be 1, 2 or 3 or the upgrade throws.
            this.createTables(newVersion, db);
        }
    }

    public static class TableRegistry {
        @SuppressLint("UseSparseArrays")
        public HashMap<Integer, String[]> tablesByVersion = new HashMap<>();

        public TableRegistry() {
            // Every version lists the same four tables, and their names must match those passed by
            // the EntryStore subclasses.
            final String[] supportedTables = {"FlaggedSyncState", "SyncState", "AccountManager", "FolderManager"};
            this.tablesByVersion.put(1, supportedTables);
            this.tablesByVersion.put(2, supportedTables);
            this.tablesByVersion.put(3, supportedTables);
        }
    }

    public static final class Columns {
        static final String VALUE = "value";
        static final String KEY = "key";
        static final String ID = "_id";

        /**
         * Projection used by EntryStore.get, which then finds the value column by name rather than
         * by position.
         */
        public static String[] COLUMNS = {ID, KEY, VALUE};
    }
}
