/*
 * Builds the notes SQLite schema for a new database and migrates older databases step by step up
 * to version 5. onCreate declares each table and column at the version it first appeared, then
 * creates the whole schema at version 5 in one call. onUpgrade runs one guarded block per version,
 * so an old database passes through each later step in order. Some steps also clear sync state or
 * set a preference so that a sync runs after the schema changes.
 */
package app.notes.database;

import android.accounts.Account;
import android.content.SharedPreferences;

import app.database.DatabaseOperations;
import app.database.SqliteDatabaseOperations;
import app.database2.SchemaBuilder;
import app.database2.SqlCallback;
import app.database2.TagManager;
import app.gcs2.AppLog;
import b.a.notes.db.SearchColumnMap;
import app.notes.list.AppHelpers;
import app.search.SearchIndexTable;

import com.garrobex.account.AccountManager;
import com.garrobex.sync.SyncUtilities;
import com.solmetro.utils.Application;

/**
 * Creates the notes database schema and upgrades it between versions.
 */
public class NoteDatabaseHelper extends SqliteHelper {
    /**
     * Read by NoteDatabaseOpenListener.onAdded; while it stays null, that listener does nothing.
     */
    public SearchIndexTable upgradeCallback = null;

    /**
     * The blocks are cumulative and keyed only on oldVersion. A database at version 1 runs all
     * four steps in order, while one at version 3 runs only the version 4 and 5 steps. newVersion
     * is only logged.
     */
    @Override
    public void onUpgrade(DatabaseOperations database, int oldVersion, int newVersion) {
        // Each step below upgrades the db structure by one version as needed.
        AppLog.logWarningMessage(this, "database", "Upgrading schema from " + oldVersion + " to " + newVersion);
        String[] columns;

        // Version 2 adds the attachments column to Notes and empties the table
        if (oldVersion < 2) {
            AppLog.logWarningMessage(this, "database", "NoteProvider: upgrade to version 2");
            columns = SearchColumnMap.SEARCH_COLUMNS2;

            // Structure migration to schema version 2
            SchemaBuilder.ColumnBuilder notesTable = new SchemaBuilder(2).tableSince(1, "Notes");
            notesTable.column(2, -1, "attachments", "TEXT");
            // The DELETE callback empties Notes as part of this step, which is why the sync state
            // is cleared and a new sync is requested below.
            notesTable.addCallback(2, new SqlCallback("DELETE FROM Notes", null))
                    .build().upgrade(1, 2, database);

            // Clear the sync state and request a new sync
            SyncUtilities.clearSyncState("notes");
            Account syncAccount = AccountManager.getAndroidAccount();
            // Without a device account no sync is requested, but the sync state stays cleared.
            if (syncAccount != null) {
                SyncUtilities.requestSync(syncAccount, "com.garrobex.gd.note.provider");
            }
        }

        // Version 3 adds the attachments table
        if (oldVersion < 3) {
            AppLog.logWarningMessage(this, "database", "NoteProvider: upgrade to version 3");
            columns = SearchColumnMap.SEARCH_COLUMNS2;

            // Structure migration to schema version 3
            SchemaBuilder builder = new SchemaBuilder(3);
            AppHelpers.createAttachmentsTable(builder, 3);
            // Only the Attachments table is declared in this builder, so this step adds it without
            // touching Notes.
            builder.build().upgrade(2, 3, database);

            // Flag that the attachments need an initial sync
            SharedPreferences preferences = Application.instance
                    .getSharedPreferences("generalPreferences", 0);
            SharedPreferences.Editor editor = preferences.edit();
            // apply() updates the in-memory value at once and writes to disk in the background, so
            // the sync requested next already sees the flag.
            editor.putBoolean("attachmentsInitialSyncRequired", true);
            editor.apply();

            SyncUtilities.requestSyncForCurrentAccount();
        }

        // Version 4 replaces the lastModifiedTrigger of the Notes table
        if (oldVersion < 4) {
            AppLog.logWarningMessage(this, "database", "NoteProvider: upgrade to version 4");
            columns = SearchColumnMap.SEARCH_COLUMNS2;

            // Drop the old trigger first
            String drop = "DROP TRIGGER IF EXISTS " + "lastModifiedTrigger";
            ((SqliteDatabaseOperations) database).database.execSQL(drop);

            // And then add the new trigger.
            SchemaBuilder builder = new SchemaBuilder(4);
            // Fires only when dirty is updated to 1 or 17 on a row not marked deleted. It stamps
            // lastModifiedDate with strftime seconds times 1000, so a time 5 seconds past the
            // epoch is stored as 5000 milliseconds.
            builder.trigger(4,
                    "lastModifiedTrigger",
                    "AFTER UPDATE OF dirty ON Notes\n" +
                    "FOR EACH ROW \n" +
                    "WHEN (NEW.dirty = 1 OR NEW.dirty = 17) AND NEW.deleted != 1\n" +
                    "BEGIN \n" +
                    "UPDATE Notes\n" +
                    "SET lastModifiedDate = (strftime('%s','now')*1000)\n" +
                    "WHERE _id = OLD._id; END");
            builder.build().upgrade(3, 4, database);
        }

        // Version 5 re-creates the Attachments table, keeping its rows
        if (oldVersion < 5) {
            AppLog.logWarningMessage(this, "database", "NoteProvider: upgrade to version 5");
            columns = SearchColumnMap.SEARCH_COLUMNS2;

            SchemaBuilder schemaBuilder = new SchemaBuilder(5);

            // Rename the existing table, copy its rows into the new table, then drop it.
            schemaBuilder.addCallback(5, new SqlCallback(
                    "ALTER TABLE Attachments RENAME TO Attachments_old",
                    "INSERT INTO Attachments SELECT * FROM Attachments_old"));
            schemaBuilder.addCallback(5, new SqlCallback(
                    null,
                    "DROP TABLE Attachments_old"));

            // INSERT ... SELECT * copies columns by position, so the table built here must match
            // the old Attachments columns in count and order, or the copy fails or puts values in
            // the wrong columns.
            AppHelpers.createAttachmentsTable(schemaBuilder, 5);
            schemaBuilder.build().upgrade(4, 5, database);
        }
    }

    @Override
    public void onCreate(DatabaseOperations database) {
        String[] columns;
        // Everything declared below is created at version 5 at once, so it must match the final
        // state that onUpgrade reaches from older versions.
        SchemaBuilder builder = new SchemaBuilder(5);
        // Attached to the Notes trigger below; it rebuilds the search index through
        // upgradeCallback when that field is set.
        NoteDatabaseOpenListener dbHandleRefresh = new NoteDatabaseOpenListener(this);
        // Notes table with a trigger that updates lastModifiedDate when the dirty flag changes.

        columns = SearchColumnMap.SEARCH_COLUMNS2;
        SchemaBuilder.ColumnBuilder notesTable = builder.tableSince(1, "Notes");
        {
            notesTable.column(1, -1, "_id", "INTEGER PRIMARY KEY AUTOINCREMENT");
            notesTable.column(1, -1, "syncServerId", "TEXT UNIQUE");
            notesTable.column(1, -1, "dirty", "INTEGER DEFAULT 0");
            notesTable.column(1, -1, "deleted", "INTEGER DEFAULT 0");
            notesTable.column(1, -1, "mailboxKey", "INTEGER");
            notesTable.column(1, -1, "subject", "TEXT");
            notesTable.column(1, -1, "messageClass", "TEXT DEFAULT 'IPM.StickyNote'");
            // Both date defaults store milliseconds since the epoch, the same unit
            // lastModifiedTrigger writes.
            notesTable.column(1, -1, "lastModifiedDate", "INTEGER DEFAULT (strftime('%s','now')*1000)");
            notesTable.column(1, -1, "body", "TEXT");
            notesTable.column(1, -1, "creationDate", "INTEGER DEFAULT (strftime('%s','now')*1000)");
            notesTable.column(1, -1, "tags", "TEXT");
            notesTable.column(1, -1, "bodyType", "INTEGER DEFAULT 1");
            notesTable.column(1, -1, "folderId", "TEXT");
            // Declared since version 2, matching the column the version 2 upgrade step adds.
            notesTable.column(2, -1, "attachments", "TEXT");
            notesTable.trigger(1, "lastModifiedTrigger",
                            "AFTER UPDATE OF dirty ON Notes\n" +
                            "FOR EACH ROW \n" +
                            "WHEN (NEW.dirty = 1 OR NEW.dirty = 17) AND NEW.deleted != 1\n" +
                            "BEGIN \n" +
                            "UPDATE Notes\n" +
                            "SET lastModifiedDate = (strftime('%s','now')*1000)\n" +
                            "WHERE _id = OLD._id; END")
                    .addCallback(1, dbHandleRefresh);
        }

        AppHelpers.createMclTable(builder, 1);

        TagManager.createSchema(1, builder, "Notes");
        // Tag and search-index schema parts are attached to Notes, with _id passed as its id
        // column.
        SearchIndexTable.addSchemaColumns(1, -1, builder,
                "Notes", "_id", SearchColumnMap.SEARCH_COLUMNS2, 1);

        // Attachments table, added in schema version 3
        AppHelpers.createAttachmentsTable(builder, 3);

        // Build the schema at current version
        builder.build().create(5, database);
    }
}
