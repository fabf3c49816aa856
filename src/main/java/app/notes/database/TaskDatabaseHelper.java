/*
 * Defines the task database schema for a fresh install and migrates older databases up to it.
 * onCreate registers the tables, columns, indexes, triggers and callbacks of version 7 in one
 * SchemaBuilder, each tagged with the version it first appeared in, and builds it with create(7).
 * onUpgrade instead walks forward from the stored version, one step at a time. Each step builds a
 * small SchemaBuilder holding only that step's changes and applies it with upgrade(from, to). Some
 * steps also run raw SQL through the SQLite handle, clear sync state, set a shared preference or
 * request a sync, so the order of statements inside a step matters.
 */
package app.notes.database;

import android.accounts.Account;

import app.notes.list.AppHelpers;
import app.database2.SchemaBuilder;
import app.database2.SqlCallback;
import app.database2.TagManager;
import app.search.SearchIndexTable;
import app.database.DatabaseOperations;
import app.database.SqliteDatabaseOperations;
import app.tasks.provider.TaskColumnMap;
import app.gcs2.AppLog;

import com.garrobex.account.AccountManager;
import com.garrobex.sync.SyncUtilities;
import com.solmetro.utils.Application;

/**
 * High-level class for creating and upgrading the task database schema.
 */
public class TaskDatabaseHelper extends SqliteHelper {

    public SearchIndexTable changeTracker = null;

    /**
     * Updates the database schema step by step, one version at a time.
     *
     * @param operations          Database to upgrade
     * @param oldVersion          Old/previous version of the database
     * @param newVersion          New version of the database
     */
    @Override
    public void onUpgrade(DatabaseOperations operations, int oldVersion, int newVersion) {

        // newVersion is only logged here; which steps run depends on oldVersion alone, so a new
        // step needs both a new block below and the matching version in onCreate.
        AppLog.logWarningMessage(this, "database", "Upgrading schema from " + oldVersion + " to " + newVersion);

        // The blocks are independent ifs, not else-ifs, so they cascade: a database at version 1
        // runs steps 2, 3, 4, 5, 6 and 7 in that order, while one at version 5 runs only steps 6
        // and 7.
        if (oldVersion < 2) {
            AppLog.logWarningMessage(this, "database", "TaskProvider: upgrade to version 2");

            String[] SEARCH_COLUMNS = TaskColumnMap.SEARCH_COLUMNS;

            // The builder carries only the version 2 changes, and upgrade(1, 2, ...) diffs them,
            // so it must not be given elements from other versions.
            SchemaBuilder builder = new SchemaBuilder(2);

            // tableSince(2, ...) marks the whole table as new in version 2, so the upgrade creates
            // it rather than altering it.
            SchemaBuilder.ColumnBuilder table = builder.tableSince(2, "TasksReminderChanged");

            table.column(2, -1, "_id", "INTEGER PRIMARY KEY");
            // Because _id is the primary key and every reminder trigger writes with INSERT OR
            // REPLACE, each task has at most one row here and the latest event overwrites the
            // earlier status. For example, inserting task 5 with a reminder writes (5,2); later
            // completing it fires the soft-delete trigger and replaces that row with (5,0).
            table.column(2, -1, "status", "INTEGER");

            // status: 0 = removed, 1 = updated, 2 = inserted
            builder.trigger(2, "reminderTriggerForDelete", "BEFORE DELETE ON Tasks FOR EACH ROW WHEN OLD.reminder_set\n" +
                    "BEGIN \n" +
                    "INSERT OR REPLACE INTO TasksReminderChanged\n" +
                    "(_id,status)\n" +
                    "VALUES (OLD._id,0); END")

                    .trigger(2, "reminderTriggerForSoftDelete", "AFTER UPDATE OF complete,reminder_set,deleted ON Tasks FOR EACH ROW WHEN NEW.deleted OR NOT NEW.reminder_set OR NEW.complete\n" +
                    "BEGIN \n" +
                    "INSERT OR REPLACE INTO TasksReminderChanged\n" +
                    "(_id,status)\n" +
                    "VALUES (OLD._id,0); END")

                    .trigger(2, "reminderTriggerForUpdate", "AFTER UPDATE OF reminder_set,reminder_date,complete ON Tasks FOR EACH ROW WHEN NOT NEW.deleted AND NOT NEW.complete AND NEW.reminder_set AND NEW.reminder_date IS NOT OLD.reminder_date\n" +
                    "BEGIN \n" +
                    "INSERT OR REPLACE INTO TasksReminderChanged\n" +
                    "(_id,status)\n" +
                    "VALUES (OLD._id,1); END")

                    .trigger(2, "reminderTriggerForInsert", "AFTER INSERT ON Tasks FOR EACH ROW \n" +
                    "WHEN NEW.reminder_set AND NOT (NEW.deleted OR NEW.complete)\n" +
                    "BEGIN \n" +
                    "INSERT OR REPLACE INTO TasksReminderChanged\n" +
                    "(_id,status)\n" +
                    "VALUES (NEW._id,2); END");

            //add new column folderId to Tasks
            builder.tableSince(1, "Tasks").column(2, -1, "folderId", "TEXT DEFAULT \"\"");

            AppHelpers.createMclTable(builder, 2);

            // get all the builder to do a full version diff ->2
            builder.build().upgrade(1, 2, operations);
        }

        // Step 3 adds columns and then deletes every task row, so all local tasks are lost and
        // must come back through the sync requested at the end of this block.
        if (oldVersion < 3) {
            AppLog.logWarningMessage(this, "database", "TaskProvider: upgrade to version 3");

            String[] SEARCH_COLUMNS = TaskColumnMap.SEARCH_COLUMNS;

            // The raw DROP below runs before this builder is applied, so the completed timestamp
            // trigger can be registered again without clashing with the existing one.
            SchemaBuilder builder = new SchemaBuilder(3);

            // drop completed timestamp trigger, ready for a new version
            ((SqliteDatabaseOperations) operations).database.execSQL("DROP TRIGGER IF EXISTS completedTimestampTrigger");

            // tableSince(1, ...) refers to the existing Tasks table, so the version 3 columns are
            // added to it rather than creating a new table.
            SchemaBuilder.ColumnBuilder table = builder.tableSince(1, "Tasks");

            table.column(3, -1, "attachments", "TEXT");
            // Upgraded rows get 0 as their last modified date, whereas a freshly created database
            // uses the current time in milliseconds as the default.
            table.column(3, -1, "last_modified_date", "INTEGER DEFAULT 0");

            // get the completed timestamp trigger back again
            table.trigger(3, "completedTimestampTrigger",
                    "AFTER UPDATE OF complete ON Tasks\n" +
                    "FOR EACH ROW\n" +
                    "WHEN NEW.complete = 0 OR NEW.complete ISNULL\n" +
                    "BEGIN\n" +
                    "UPDATE Tasks\n" +
                    "SET completed_date = 0\n" +
                    "WHERE _id = OLD._id;\n" +
                    "END"
            )

            // last modified date should only be reset if the task has become dirty and not just deleted
                    .trigger(3, "lastModifiedTrigger",
                    "AFTER UPDATE OF dirty ON Tasks\n" +
                    "FOR EACH ROW \n" +
                    "WHEN (NEW.dirty = 1 OR NEW.dirty = 17) AND NEW.deleted != 1\n" +
                    "BEGIN \n" +
                    "UPDATE Tasks\n" +
                    "SET last_modified_date = (strftime('%s','now')*1000)\n" +
                    "WHERE _id = OLD._id; END")

            // clear down the Tasks table
                    .addCallback(3, new SqlCallback("DELETE FROM Tasks", null));

            // get all the builder to do a full version diff ->3
            builder.build().upgrade(2, 3, operations);

            // Wipe and clear the current sync state and request a new sync
            SyncUtilities.clearSyncState("tasks");
            // The sync state is cleared before the request so that the next sync starts from
            // scratch and refills the emptied table.
            Account account = AccountManager.getAndroidAccount();
            // With no account, no sync is requested here and the Tasks table stays empty after the
            // DELETE above.
            if (account != null) {
                SyncUtilities.requestSync(account, "com.garrobex.gd.task.provider");
            }
        }

        if (oldVersion < 4) {
            AppLog.logWarningMessage(this, "database", "TaskProvider: upgrade to version 4");

            String[] SEARCH_COLUMNS = TaskColumnMap.SEARCH_COLUMNS;

            SchemaBuilder builder = new SchemaBuilder(4);

            AppHelpers.createAttachmentsTable(builder, 4);

            // The preference flag is written only after the attachments schema has been applied,
            // and the sync request that follows can then see the flag.
            builder.build().upgrade(3, 4, operations);

            // flag that the attachments need an initial sync
            Application.secureContext.getSharedPreferences("generalPreferences", 0).edit()
                    .putBoolean("attachmentsInitialSyncRequired", true).apply();

            SyncUtilities.requestSyncForCurrentAccount();
        }

        if (oldVersion < 5) {
            AppLog.logWarningMessage(this, "database", "TaskProvider: upgrade to version 5");

            String[] SEARCH_COLUMNS = TaskColumnMap.SEARCH_COLUMNS;

            // drop the old trigger
            ((SqliteDatabaseOperations) operations).database.execSQL("DROP TRIGGER IF EXISTS lastModifiedTrigger");

            // Step 5 recreates lastModifiedTrigger with the same SQL as step 3. The raw DROP has
            // to come first because the builder only adds the trigger.
            SchemaBuilder builder = new SchemaBuilder(5);

            // recreate the last modified trigger
            builder.trigger(5, "lastModifiedTrigger",
                    "AFTER UPDATE OF dirty ON Tasks\n" +
                    "FOR EACH ROW \n" +
                    "WHEN (NEW.dirty = 1 OR NEW.dirty = 17) AND NEW.deleted != 1\n" +
                    "BEGIN \n" +
                    "UPDATE Tasks\n" +
                    "SET last_modified_date = (strftime('%s','now')*1000)\n" +
                    "WHERE _id = OLD._id; END");

            // get all the builder to do a full version diff ->5
            builder.build().upgrade(4, 5, operations);
        }

        if (oldVersion < 6) {
            AppLog.logWarningMessage(this, "database", "TaskProvider: upgrade to version 6");

            String[] SEARCH_COLUMNS = TaskColumnMap.SEARCH_COLUMNS;

            SchemaBuilder builder = new SchemaBuilder(6);

            // rename the attachments table to a backup so it can be recreated, then copy the rows
            // back and drop the backup
            builder.addCallback(6, new SqlCallback("ALTER TABLE Attachments RENAME TO Attachments_old",
                    "INSERT INTO Attachments SELECT * FROM Attachments_old"));
            // Dropping the backup is a separate callback registered after the copy. The copy uses
            // SELECT *, so the recreated Attachments table must keep the old column count and
            // order, or the INSERT fails.
            builder.addCallback(6, new SqlCallback(null, "DROP TABLE Attachments_old"));

            // The helper is called with version 6 so the table is treated as new in this step,
            // matching the rename into the backup table above.
            AppHelpers.createAttachmentsTable(builder, 6);

            // build the schema for attachments
            builder.build().upgrade(5, 6, operations);
        }

        if (oldVersion < 7) {
            AppLog.logWarningMessage(this, "database", "TaskProvider: upgrade to version 7");

            String[] SEARCH_COLUMNS = TaskColumnMap.SEARCH_COLUMNS;

            SchemaBuilder builder = new SchemaBuilder(7);

            // Existing rows get is_flagged set to 0 twice over: once from the column default and
            // once from the explicit UPDATE in the callback below.
            SchemaBuilder.ColumnBuilder table = builder.tableSince(1, "Tasks");

            // add the flagged column, and initialise them to being non-flagged
            table.column(7, -1, "is_flagged", "INTEGER DEFAULT 0");
            table.addCallback(7, new SqlCallback(null, "UPDATE Tasks SET is_flagged = 0 "));

            AppHelpers.createFlaggedTable(builder, 7);

            // Deleting a task removes every FlaggedEmailDetails row whose parent_local_id equals
            // that task's _id, so flag details never outlive their task.
            builder.trigger(7, "flaggedTriggerForDelete",
                    "AFTER DELETE ON Tasks\n" +
                    "FOR EACH ROW\n" +
                    "BEGIN\n" +
                    "    DELETE FROM FlaggedEmailDetails WHERE parent_local_id = OLD._id;\n" +
                    "END"
            );

            // build the schema
            builder.build().upgrade(6, 7, operations);
        }

    }

    /**
     * Execute schema on create.
     *
     * @param operations          Database to create the schema in
     */
    @Override
    public void onCreate(DatabaseOperations operations) {

        // A new database gets the final version 7 schema directly. None of the onUpgrade steps
        // run, so any change made in an upgrade step must also be mirrored here.
        SchemaBuilder builder = new SchemaBuilder(7);

        // The listener is registered as the last callback on Tasks, so it runs after the
        // properties cleanup and the complete normalisation callbacks.
        SchemaHelperListener listener = new SchemaHelperListener(this);

        String[] SEARCH_COLUMNS = TaskColumnMap.SEARCH_COLUMNS;

        SchemaBuilder.ColumnBuilder table = builder.tableSince(1, "Tasks");

        //setup table v1 Tasks
        table.column(1, -1, "_id", "INTEGER PRIMARY KEY AUTOINCREMENT");
        // UNIQUE makes inserting a second task with the same server id fail. NULL values are not
        // compared, so many unsynced local tasks can have no server id.
        table.column(1, -1, "syncServerId", "TEXT UNIQUE");
        table.column(1, -1, "dirty", "INTEGER DEFAULT 0");
        table.column(1, -1, "deleted", "INTEGER DEFAULT 0");
        table.column(1, -1, "mailboxKey", "INTEGER");
        table.column(1, -1, "subject", "TEXT");
        table.column(1, -1, "importance", "INTEGER DEFAULT 1");
        table.column(1, -1, "utc_start_date", "INTEGER");
        table.column(1, -1, "start_date", "INTEGER");
        table.column(1, -1, "utc_due_date", "INTEGER");
        table.column(1, -1, "due_date", "INTEGER");
        table.column(1, -1, "complete", "INTEGER DEFAULT 0");
        table.column(1, -1, "completed_date", "INTEGER");
        table.column(1, -1, "sensitivity", "INTEGER");
        table.column(1, -1, "reminder_set", "INTEGER");
        table.column(1, -1, "reminder_date", "INTEGER");
        table.column(1, -1, "body", "TEXT");
        // strftime('%s','now') gives epoch seconds and the multiplication turns them into
        // milliseconds. For example, 1000 seconds becomes 1000000.
        table.column(1, -1, "creation_date", "INTEGER DEFAULT (strftime('%s','now')*1000)");
        table.column(1, -1, "rrule", "TEXT");
        table.column(1, -1, "rrule_start_date", "INTEGER");
        table.column(1, -1, "dead_occur", "INTEGER");
        table.column(1, -1, "regenerate", "INTEGER DEFAULT 0");
        table.column(1, -1, "tags", "TEXT");
        table.column(1, -1, "body_type", "INTEGER DEFAULT 1");
        table.column(1, -1, "sort_bucket_label", "TEXT");
        table.column(2, -1, "folderId", "TEXT DEFAULT \"\"");
        table.column(3, -1, "attachments", "TEXT");
        // Unlike the version 3 upgrade, which used 0, a newly created database stamps
        // last_modified_date with the insert time in milliseconds.
        table.column(3, -1, "last_modified_date", "INTEGER DEFAULT (strftime('%s','now')*1000)");
        table.column(7, -1, "is_flagged", "INTEGER DEFAULT 0");

        // The noTimestamp triggers replace a due date of 0 or NULL with 9223372036854775807, the
        // largest 64-bit signed integer. Tasks without a due date therefore sort after all dated
        // tasks in ascending due date order. The replaced value no longer matches the WHEN clause,
        // so the trigger's own update does not fire it again. lastModifiedTrigger only stamps rows
        // whose dirty value becomes 1 or 17 and that are not marked deleted.
        table.index(1, "utc_due_date_index", "ON Tasks(utc_due_date, subject COLLATE NOCASE)")
                .index(1, "importance_index", "ON Tasks(importance DESC, subject COLLATE NOCASE ASC)")
                .index(1, "subject_index", "ON Tasks(subject COLLATE NOCASE)")

                .trigger(1, "noTimestampUpdateTrigger", "AFTER UPDATE OF utc_due_date ON Tasks\n" +
                        "FOR EACH ROW \n" +
                        "WHEN NEW.utc_due_date = 0 OR NEW.utc_due_date ISNULL\n" +
                        "BEGIN \n" +
                        "UPDATE Tasks\n" +
                        "SET utc_due_date = 9223372036854775807\n" +
                        "WHERE _id = NEW._id; END")

                .trigger(1, "noTimestampInsertTrigger", "AFTER INSERT ON Tasks\n" +
                        "FOR EACH ROW \n" +
                        "WHEN NEW.utc_due_date = 0 OR NEW.utc_due_date ISNULL\n" +
                        "BEGIN \n" +
                        "UPDATE Tasks\n" +
                        "SET utc_due_date = 9223372036854775807\n" +
                        "WHERE _id = NEW._id; END")

                .trigger(3, "completedTimestampTrigger",
                "AFTER UPDATE OF complete ON Tasks\n" +
                        "FOR EACH ROW\n" +
                        "WHEN NEW.complete = 0 OR NEW.complete ISNULL\n" +
                        "BEGIN\n" +
                        "UPDATE Tasks\n" +
                        "SET completed_date = 0\n" +
                        "WHERE _id = OLD._id;\n" +
                        "END"
        )

                .trigger(3, "lastModifiedTrigger",
                        "AFTER UPDATE OF dirty ON Tasks\n" +
                                "FOR EACH ROW \n" +
                                "WHEN (NEW.dirty = 1 OR NEW.dirty = 17) AND NEW.deleted != 1\n" +
                                "BEGIN \n" +
                                "UPDATE Tasks\n" +
                                "SET last_modified_date = (strftime('%s','now')*1000)\n" +
                                "WHERE _id = OLD._id; END")

        // remove the properties table if left from an old database
        .addCallback(1, new SqlCallback("DROP TABLE IF EXISTS properties", null))
        .addCallback(1, new SqlCallback("UPDATE Tasks SET complete = 0 WHERE complete IS NULL", null))

        // the listener is added as the last callback
        .addCallback(1, listener)
        ;

        // define the reminder table
        table = builder.tableSince(2, "TasksReminderChanged");
        // This is the same reminder change table and the same triggers as upgrade step 2, so both
        // paths record status 0, 1 or 2 per task identically.
        table.column(2, -1, "_id", "INTEGER PRIMARY KEY");
        table.column(2, -1, "status", "INTEGER");

        // add the triggers; status: 0 = removed, 1 = updated, 2 = inserted
        builder.trigger(2, "reminderTriggerForDelete", "BEFORE DELETE ON Tasks FOR EACH ROW WHEN OLD.reminder_set\n" +
                "BEGIN \n" +
                "INSERT OR REPLACE INTO TasksReminderChanged\n" +
                "(_id,status)\n" +
                "VALUES (OLD._id,0); END")

                .trigger(2, "reminderTriggerForSoftDelete", "AFTER UPDATE OF complete,reminder_set,deleted ON Tasks FOR EACH ROW WHEN NEW.deleted OR NOT NEW.reminder_set OR NEW.complete\n" +
                "BEGIN \n" +
                "INSERT OR REPLACE INTO TasksReminderChanged\n" +
                "(_id,status)\n" +
                "VALUES (OLD._id,0); END")

                .trigger(2, "reminderTriggerForUpdate", "AFTER UPDATE OF reminder_set,reminder_date,complete ON Tasks FOR EACH ROW WHEN NOT NEW.deleted AND NOT NEW.complete AND NEW.reminder_set AND NEW.reminder_date IS NOT OLD.reminder_date\n" +
                "BEGIN \n" +
                "INSERT OR REPLACE INTO TasksReminderChanged\n" +
                "(_id,status)\n" +
                "VALUES (OLD._id,1); END")

                .trigger(2, "reminderTriggerForInsert", "AFTER INSERT ON Tasks FOR EACH ROW \n" +
                "WHEN NEW.reminder_set AND NOT (NEW.deleted OR NEW.complete)\n" +
                "BEGIN \n" +
                "INSERT OR REPLACE INTO TasksReminderChanged\n" +
                "(_id,status)\n" +
                "VALUES (NEW._id,2); END");

        AppHelpers.createMclTable(builder, 2);

        // add tags to Tasks table
        TagManager.createSchema(1, builder, "Tasks");

        // search index schema for Tasks
        SearchIndexTable.addSchemaColumns(1, -1, builder, "Tasks", "_id", SEARCH_COLUMNS, 1);

        // properties table, versions 1 to 2
        table = builder.table(1, 2, "properties");
        table.column(1, 2, "key", "TEXT");
        table.column(1, 2, "value", "TEXT");
        // ON CONFLICT ABORT makes an insert with an existing key fail that statement and leave
        // earlier rows untouched.
        table.constraint(1, 2, "unique_key", "UNIQUE(key) ON CONFLICT ABORT");

        // attachments table
        AppHelpers.createAttachmentsTable(builder, 4);

        // The flagged table and its delete trigger are tagged version 7, the same version at which
        // the upgrade path adds them.
        AppHelpers.createFlaggedTable(builder, 7);

        builder.trigger(7, "flaggedTriggerForDelete",
                "AFTER DELETE ON Tasks\n" +
                        "FOR EACH ROW\n" +
                        "BEGIN\n" +
                        "    DELETE FROM FlaggedEmailDetails WHERE parent_local_id = OLD._id;\n" +
                        "END");

        // create(7, ...) builds every element registered above whose version range includes 7,
        // then runs the registered callbacks.
        builder.build().create(7, operations);
    }


}
